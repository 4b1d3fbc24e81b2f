/*
 * Parses the subcommands of the resetend command and sends each to its handler, checking the
 * matching permission first. onCommand matches args[0] without regard to case; each
 * permission-gated subcommand prints a header and then calls its handler, or reports that the
 * sender lacks permission. The handlers check the plugin's state through isResetRunning,
 * isWaitingForEmptyWorld and isRebuildScheduled before asking the plugin to schedule, cancel or
 * run a reset. They also read and print the Configuration taken from the plugin at construction.
 * Every handler returns true, so onCommand returns false only when args[0] matches no subcommand.
 */
package net.selrifen.BBTE;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class Commands implements CommandExecutor {
	private BBTEPlugin plugin;
	/**
	 * Fetched once in the constructor and used by the reload and showConfig handlers; the schedule
	 * and status handlers call plugin.getConfiguration() instead.
	 */
	private Configuration configuration;

	Commands(BBTEPlugin plugin) {
		this.plugin = plugin;
		this.configuration = plugin.getConfiguration();
	}

	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		// Stays false when args[0] matches no branch, which makes Bukkit print the command's usage
		// text.
		boolean result = false;
		// No arguments, "help" or "?" all show help; help and version need no permission.
		if (args.length == 0 || args[0].equalsIgnoreCase("help")
				|| args[0].equalsIgnoreCase("?")) {
			result = this.onHelpCommand(sender, cmd, commandLabel, args);
		} else if (args[0].equalsIgnoreCase("version")
				|| args[0].equalsIgnoreCase("ver")) {
			result = this.onVersionCommand(sender, cmd, commandLabel, args);
		} else if (args[0].equalsIgnoreCase("now")
				|| args[0].equalsIgnoreCase("?")) {
			// The "now" and "schedule" subcommands share the REBUILD permission.
			if (sender.hasPermission(Permissions.REBUILD)) {
				showHeader(sender);
				result = this.onRebuildNowCommand(sender, cmd, commandLabel,
						args);
			} else {
				showInsufficientPermissions(sender);
				// A denied command still returns true, so Bukkit does not add its usage text after
				// the red message.
				result = true;
			}
		} else if (args[0].equalsIgnoreCase("schedule")) {
			if (sender.hasPermission(Permissions.REBUILD)) {
				showHeader(sender);
				result = this.onScheduleCommand(sender, cmd, commandLabel, args);
			} else {
				showInsufficientPermissions(sender);
				result = true;
			}
		} else if (args[0].equalsIgnoreCase("cancel")) {
			if (sender.hasPermission(Permissions.CANCEL)) {
				showHeader(sender);
				result = this.onCancelCommand(sender, cmd, commandLabel, args);
			} else {
				showInsufficientPermissions(sender);
				result = true;
			}
		} else if (args[0].equalsIgnoreCase("reload")) {
			if (sender.hasPermission(Permissions.RELOAD)) {
				showHeader(sender);
				result = this.onReloadCommand(sender, cmd, commandLabel, args);
			} else {
				showInsufficientPermissions(sender);
				result = true;
			}
		} else if (args[0].equalsIgnoreCase("status")) {
			if (sender.hasPermission(Permissions.STATUS)) {
				showHeader(sender);
				result = this.onStatusCommand(sender, cmd, commandLabel, args);
			} else {
				showInsufficientPermissions(sender);
				result = true;
			}

		} else if (args[0].equalsIgnoreCase("showConfig")) {
			if (sender.hasPermission(Permissions.SHOW_CONFIG)) {
				showHeader(sender);
				result = this.onShowConfigCommand(sender, cmd, commandLabel,
						args);
			} else {
				showInsufficientPermissions(sender);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Tells the sender they were refused and writes their name to the plugin log.
	 */
	private void showInsufficientPermissions(CommandSender sender) {
		sender.sendMessage(ChatColor.RED
				+ "You do not have sufficient permissions to use that command");
		plugin.logInfo(sender.getName()
				+ " tried to run a BBTE command without sufficient permissions.");

	}

	/**
	 * Sends a blank line, then a header built from the plugin description's name and version.
	 */
	private void showHeader(CommandSender sender) {
		sender.sendMessage("");
		sender.sendMessage(String.format("%s === %s [Version %s] === ",
				ChatColor.LIGHT_PURPLE, plugin.getDescription().getName(),
				plugin.getDescription().getVersion()));

	}

	private boolean onVersionCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		// Reads authors at index 0 and 1, so the description must list at least two authors or get
		// throws IndexOutOfBoundsException.
		sender.sendMessage(String.format("Author: %s", plugin.getDescription()
				.getAuthors().get(0)));
		sender.sendMessage(String.format("%s", plugin.getDescription()
				.getAuthors().get(1)));
		sender.sendMessage(String.format("Website: %s", plugin.getDescription()
				.getWebsite()));
		sender.sendMessage(String.format("Version: %s", plugin.getDescription()
				.getVersion()));
		sender.sendMessage("");
		sender.sendMessage(ChatColor.GRAY
				+ "Use '/resetend help' to get a list of valid commands.");
		return true;
	}

	/**
	 * For example, helpFormatter("reload", "Reloads...") gives a gold "/resetend reload", then a
	 * white ": Reloads...".
	 */
	private String helpFormatter(String command, String description) {
		return ChatColor.GOLD + "/resetend " + command + ChatColor.WHITE + ": "
				+ description;
	}

	private boolean onHelpCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		sender.sendMessage(ChatColor.YELLOW
				+ "PROTIP: /re is an alias for /resetend");
		sender.sendMessage(helpFormatter("help", "Shows this message"));
		sender.sendMessage(helpFormatter("version",
				"Prints out the version information."));
		// Help lists only the commands the sender holds permission for; help and version are
		// always shown.
		if (sender.hasPermission(Permissions.REBUILD)) {
			sender.sendMessage(helpFormatter("now [dragon amount]",
					"Resets the end right now. Optional dragon amount"));
			sender.sendMessage(helpFormatter("schedule <delay> [dragon amount]",
					"Schedules a reset in <delay> seconds."));
		}
		if (sender.hasPermission(Permissions.RELOAD)) {
			sender.sendMessage(helpFormatter("reload",
					"Reloads the plugin's configuration from file."));
		}
		if (sender.hasPermission(Permissions.CANCEL)) {
			sender.sendMessage(helpFormatter("cancel",
					"Cancels a scheduled reset."));
		}
		if (sender.hasPermission(Permissions.SHOW_CONFIG)) {
			sender.sendMessage(helpFormatter("showconfig",
					"Shows the current plugin configuration."));
		}
		if (sender.hasPermission(Permissions.STATUS)) {
			sender.sendMessage(helpFormatter("status",
					"Shows the current plugin status."));
		}
		return true;
	}

	private boolean onCancelCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
	    // A running reset cannot be cancelled. Cancelling needs a pending reset, either one
	    // waiting for an empty world or a scheduled rebuild.
	    if (plugin.isResetRunning()) {
	        sender.sendMessage(ChatColor.RED + "There is a reset currently running.");
	        sender.sendMessage(ChatColor.RED + "Please wait until it is done.");

	    } else if (!plugin.isWaitingForEmptyWorld() && !plugin.isRebuildScheduled()) {
	        sender.sendMessage(ChatColor.YELLOW + "There is no reset scheduled to cancel.");

	    } else {
	        plugin.cancelAllRebuilds();
	        // Compared by reference with the server's console sender, so only commands from
	        // players and other senders are logged.
	        if (sender != plugin.getServer().getConsoleSender()) {
	            plugin.logInfo(sender.getName() + " has canceled the pending reset.");
	        }
	        sender.sendMessage(ChatColor.GREEN + "The current scheduled reset has been canceled.");
	    }
	    return true;
	}

	private boolean onScheduleCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		// -1 means no dragon amount was given, which later selects waitForInterval instead of
		// scheduleDelayedRebuild.
		int dragonAmount = -1;
		long delay = 0;
		// For example, "/re schedule" alone gives args.length 1 and stops here.
		if (args.length == 1) {
			sender.sendMessage(ChatColor.RED
					+ "Missing required <delay> argument.");
			return true;
		}

		if (args.length >= 2) {
			// The delay is read as whole seconds. Throwable is caught, so a NumberFormatException
			// from "abc" and a rejected value such as "0" give the same message.
			try {
				delay = Long.parseLong(args[1]);
				if (delay <= 0) {
					sender.sendMessage(ChatColor.RED
							+ "Invalid <delay> value. Value must be 1 or greater.");
					return true;
				}
			} catch (Throwable e) {
				sender.sendMessage(ChatColor.RED
						+ "Invalid <delay> value. Value must be 1 or greater.");
				return true;
			}
		}
		// The dragon amount is read only with exactly three arguments. "/re schedule 60 3" gives
		// delay 60 and amount 3, while "/re schedule 60 3 x" leaves the amount at -1 and ignores
		// args[2].
		if (args.length == 3) {
			try {
				dragonAmount = Integer.parseInt(args[2]);
				if (dragonAmount <= 0) {
					sender.sendMessage(ChatColor.RED
							+ "Invalid dragon amount. Value must be 1 or greater.");
					return true;
				}
			} catch (Throwable e) {
				sender.sendMessage(ChatColor.RED
						+ "Invalid dragon amount. Value must be 1 or greater.");
				return true;
			}
		}
		//Validate that a reset is not running already.
		if (plugin.isResetRunning()) {
			sender.sendMessage(ChatColor.RED
					+ "There is a reset currently running.");
			sender.sendMessage(ChatColor.RED + "Please wait until it is done.");
			return true;
		}
		//Validate that there is no reset scheduled already
		if(plugin.isWaitingForEmptyWorld() || plugin.isRebuildScheduled()){
			sender.sendMessage(ChatColor.RED + "There is a reset scheduled already. Use " + ChatColor.WHITE + "/re cancel"+ ChatColor.RED + " to cancel the reset.");
			return true;
		}
		//Schedule the reset.
		if (dragonAmount == -1) {
			// With no amount given, waitForInterval takes only the delay; an explicit amount goes
			// to scheduleDelayedRebuild with the delay.
			plugin.waitForInterval(delay);
		} else {
			plugin.scheduleDelayedRebuild(delay, dragonAmount);
		}
		if (sender != plugin.getServer().getConsoleSender()) {
			// The dragon count in the log and in the messages below comes from the configuration's
			// getPendingDragons, read after the scheduling call, not from dragonAmount.
			plugin.logInfo(sender.getName() + " has scheduled a reset in "
					+ plugin.secondsToDHMS(delay) + " with "
					+ Integer.toString(plugin.getConfiguration().getPendingDragons()) +" dragon(s).");
		}
		sender.sendMessage(ChatColor.GREEN
				+ "A reset has been scheduled to happen in "
				+ plugin.secondsToDHMS(delay));
		sender.sendMessage(ChatColor.GREEN
				+ Integer.toString(plugin.getConfiguration().getPendingDragons()) +" dragon(s) will be spawned.");
		return true;
	}

	private boolean onRebuildNowCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		int dragonAmount = -1;

		// "now" takes its optional amount from args[1] only when exactly two arguments are given;
		// for example, "/re now 2" sets the amount to 2.
		if (args.length == 2) {
			try {
				dragonAmount = Integer.parseInt(args[1]);
				if (dragonAmount <= 0) {
					sender.sendMessage(ChatColor.RED
							+ "Invalid dragon amount. Value must be 1 or greater.");
					return true;
				}
			} catch (Throwable e) {
				sender.sendMessage(ChatColor.RED
						+ "Invalid dragon amount. Value must be 1 or greater.");
				return true;
			}
		}
		//Validate that a reset is not currently running
		if (plugin.isResetRunning()) {
			sender.sendMessage(ChatColor.RED
					+ "There is a reset currently running.");
			sender.sendMessage(ChatColor.RED + "Please wait until it is done.");
			return true;
		}

		//Validate that there is no delayed reset at this moment.
		if(plugin.isWaitingForEmptyWorld() || plugin.isRebuildScheduled()){
			sender.sendMessage(ChatColor.RED + "There is a reset scheduled already. Use " + ChatColor.WHITE 
			+ "/re cancel" + ChatColor.RED + " to cancel the reset");
			return true;
		}
		if (sender != plugin.getServer().getConsoleSender()) {
		    // When no amount was given, the log shows the configured getDragonAmount value.
		    if(dragonAmount==-1){
		        plugin.logInfo(sender.getName() + " has issued a reset command with " + plugin.getConfiguration().getDragonAmount() + " dragon(s).");

		    }else{
                plugin.logInfo(sender.getName() + " has issued a reset command with " + dragonAmount + " dragon(s).");

		    }
		}
		if (dragonAmount == -1) {
			// The one-argument overload of regenerateTheEnd is used when no amount was given;
			// otherwise the validated amount is passed.
			plugin.regenerateTheEnd(sender);
		} else {
			plugin.regenerateTheEnd(sender, dragonAmount);
		}
		return true;
	}

	private boolean onReloadCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		// findWorldToHook runs before reloadConfigFile; the success message then names the world
		// returned by getHookedWorldAsWorld.
		plugin.findWorldToHook();
		boolean result = configuration.reloadConfigFile();
		if (result == true) {
			sender.sendMessage(ChatColor.GREEN
					+ "Configuration reloaded. Hooked to '"
					+ plugin.getHookedWorldAsWorld().getName() + "'.");
		} else {
			sender.sendMessage(ChatColor.RED
					+ "There was a problem reloading the configuration");
		}
		// The configuration is printed whether or not the reload succeeded, but only to senders
		// holding SHOW_CONFIG.
		if (sender.hasPermission(Permissions.SHOW_CONFIG)) {
			configuration.printConfig(sender);
		}
		return true;
	}

	private boolean onStatusCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		// The pending dragon count is printed even when no reset is scheduled.
		sender.sendMessage(Integer.toString(plugin.getConfiguration()
				.getPendingDragons()) + " dragon(s) will spawn.");
		if (plugin.isWaitingForEmptyWorld() || plugin.isRebuildScheduled()) {
			// Remaining time is reported only while a reset is waiting for an empty world or
			// scheduled, with false passed as the first argument.
			plugin.sendRemainingTimeToSender(false, sender);
		} else {
			sender.sendMessage("There is no reset currently scheduled.");
		}
		return true;
	}

	private boolean onShowConfigCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		// Reached through "showConfig" matched without regard to case, so the "showconfig"
		// spelling shown in help also works.
		configuration.printConfig(sender);
		return true;
	}
}
