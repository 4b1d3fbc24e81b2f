/*
 * Handles the /resetend command for a Bukkit plugin. onCommand picks a private handler from the
 * first argument, compared case-insensitively, and each handler writes chat lines back to the
 * sender and reads or changes state only through the plugin object passed at construction. Force
 * finds an End world and asks the plugin to reset it, then turns the returned error value into a
 * message. Set, reload and the defaults option change preferences and then call applyPreferences
 * so the running plugin uses them. Values changed with set stay in memory until save writes them
 * to the file.
 */
package net.selrifen.BBTE;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BringBackTheEndCommandExecutor implements CommandExecutor {
	/**
	 * Shared by every handler: it gives the plugin description, the server's world list, the
	 * preference getters and setters, and the reset operation.
	 */
	private BringBackTheEndPlugin plugin;

	BringBackTheEndCommandExecutor(BringBackTheEndPlugin plugin) {
		this.plugin = plugin;
	}

	/**
	 * Returns false only when the first argument matches no subcommand; Bukkit then shows the
	 * command's usage text. Every recognised subcommand returns true, even when it refuses or
	 * fails, because it has already told the sender why.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		boolean result = false;

		// The length check comes first so that a bare /resetend shows version info and args[0] is
		// never read from an empty array.
		if ((args.length == 0) || args[0].equalsIgnoreCase("version") || args[0].equalsIgnoreCase("ver")) {
			result = onVersionCommand(sender, cmd, commandLabel, args);
		} else if (args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("?")) {
			result = onHelpCommand(sender, cmd, commandLabel, args);
		} else if (args[0].equalsIgnoreCase("force")) {
			result = onForceCommand(sender, cmd, commandLabel, args);
		} else if (args[0].equalsIgnoreCase("reload")) {
			result = onReloadConfigurationCommand(sender, cmd, commandLabel, args);
		} else if (args[0].equalsIgnoreCase("status")) {
			result = onStatusCommand(sender, cmd, commandLabel, args);
		} else if (args[0].equalsIgnoreCase("save")) {
			result = onSaveConfiguration(sender, cmd, commandLabel, args);
		} else if (args[0].equalsIgnoreCase("set")) {
			result = onSetParameter(sender, cmd, commandLabel, args);
		}

		return result;
	}

	/**
	 * Expects the plugin description to list at least two authors, because it reads entries 0 and
	 * 1 of the authors list; a shorter list makes get(1) throw. No permission is checked, so any
	 * sender can see this.
	 */
	private boolean onVersionCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		showHeader(sender);
		sender.sendMessage(String.format("Author: %s", plugin.getDescription().getAuthors().get(0)));
		sender.sendMessage(String.format("%s", plugin.getDescription().getAuthors().get(1)));
		sender.sendMessage(String.format("Website: %s", plugin.getDescription().getWebsite()));
		sender.sendMessage(String.format("Version: %s", plugin.getDescription().getVersion()));
		sender.sendMessage("");
		sender.sendMessage(ChatColor.GRAY + "Use '/resetend help' to get a list of valid commands.");

		return true;
	}

	/**
	 * Each command line is shown only if the sender holds that command's permission, so the list
	 * matches what the sender can actually run. Help and version are always shown.
	 */
	private boolean onHelpCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		showHeader(sender);
		sender.sendMessage(ChatColor.YELLOW + "PROTIP: /re is an alias for /resetend");
		sender.sendMessage(ChatColor.GRAY + "/resetend help" + ChatColor.WHITE + " - Shows this message.");
		sender.sendMessage(ChatColor.GRAY + "/resetend version" + ChatColor.WHITE + " - Shows the plugin version.");

		if (sender.hasPermission(BringBackTheEndPermissions.FORCE)) {
			sender.sendMessage(ChatColor.GRAY + "/resetend force" + ChatColor.WHITE + " - Forces an attempt to reset The End.");
			sender.sendMessage(ChatColor.WHITE + "   If there are multiple The End worlds, it will output the");
			sender.sendMessage(ChatColor.WHITE + "   available worlds, and you must use the next command.");
		}

		if (sender.hasPermission(BringBackTheEndPermissions.FORCE)) {
			sender.sendMessage(ChatColor.GRAY + "/resetend force <world>" + ChatColor.WHITE + " - Forces an attempt to reset");
			sender.sendMessage(ChatColor.WHITE + "   the specified world.");
		}

		if (sender.hasPermission(BringBackTheEndPermissions.RELOAD)) {
			sender.sendMessage(ChatColor.GRAY + "/resetend reload" + ChatColor.WHITE + " - Reloads the plugin's config from the file.");
		}

		if (sender.hasPermission(BringBackTheEndPermissions.STATUS)) {
			sender.sendMessage(ChatColor.GRAY + "/resetend status" + ChatColor.WHITE + " - Returns the plugin config and the status.");
		}

		if (sender.hasPermission(BringBackTheEndPermissions.SET)) {
			sender.sendMessage(ChatColor.GRAY + "/resetend set" + ChatColor.WHITE + " - Sets the plugin's parameters.");
			sender.sendMessage(ChatColor.GRAY + "/resetend set help" + ChatColor.WHITE + " - Lists the parameters & their arguments.");
		}

		if (sender.hasPermission(BringBackTheEndPermissions.SAVE)) {
			sender.sendMessage(ChatColor.GRAY + "/resetend save" + ChatColor.WHITE + " - Saves the current configuration to file.");
		}

		return true;
	}

	/**
	 * The FORCE permission is checked only when the sender is a Player; the console and other
	 * non-player senders skip the check. With no world argument the target is found automatically.
	 * Otherwise the arguments after "force" name the world.
	 */
	private boolean onForceCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		Player player = null;

		if (sender instanceof Player) {
			player = (Player) sender;
		}

		if ((player != null) && !player.hasPermission(BringBackTheEndPermissions.FORCE)) {
			sender.sendMessage(ChatColor.RED + "You do not have permission to run this command.");

			return true;
		}

		showHeader(sender);

		int endWorldCount = 0;
		// Builds a comma-separated list of End world names. When exactly one End world exists it
		// holds just that name, which is later used as the lookup key.
		String worldNames = "";
		boolean onlyOneWorld = false;

		if (args.length == 1) {
			for (World currentWorld : plugin.getServer().getWorlds()) {
				if (currentWorld.getEnvironment() != World.Environment.THE_END) {
					continue;
				}
				endWorldCount++;
				// A separator goes before every name except the first, so two worlds named a and b
				// give "a, b".
				worldNames += (endWorldCount > 1) ? ", " : "";
				worldNames += currentWorld.getName();
			}

			// With no End worlds or with more than one, the method stops here with a message; only
			// a single match goes on to the reset below.
			switch (endWorldCount) {
				case 0:
					sender.sendMessage(ChatColor.RED + "There are no end worlds to reset!");

					return true;
				case 1:
					onlyOneWorld = true;

					break;
				default:
					sender.sendMessage(ChatColor.RED + "You need to specify which world to reset.");
					sender.sendMessage(ChatColor.YELLOW + "Available worlds are: " + ChatColor.WHITE + worldNames);
					sender.sendMessage(ChatColor.YELLOW + "Use " + ChatColor.GRAY + "/resetend force <WorldName>");

					return true;
			}
		}

		String tempStringForWorldName = "";
		World worldToRebuild = null;

		// onlyOneWorld is set only when no world argument was given, so the else branch always has
		// at least one argument after "force".
		if (onlyOneWorld) {
			worldToRebuild = plugin.getServer().getWorld(worldNames);
		} else {
			// Arguments after "force" are joined with single spaces so world names that contain
			// spaces can be typed. For example, "force my end" gives args {"force","my","end"},
			// and the name "my end" is looked up.
			if (args.length != 2) {
				for (int i = 1; i <= (args.length - 1); i++) {
					tempStringForWorldName += (i != 1) ? " " : "";
					tempStringForWorldName += args[i];
				}
			} else {
				tempStringForWorldName = args[1];
			}

			worldToRebuild = plugin.getServer().getWorld(tempStringForWorldName);

			if (worldToRebuild == null) {
				sender.sendMessage(ChatColor.RED + "Could not find world with the name '" + tempStringForWorldName + "'.");
				sender.sendMessage(ChatColor.YELLOW + "Use " + ChatColor.GRAY + "/resetend force" + ChatColor.YELLOW + " without arguments");
				sender.sendMessage(ChatColor.YELLOW + "to get a list of The End worlds, if available.");

				return true;
			}
		}

		sender.sendMessage(ChatColor.GREEN + "Attempting to reset world '" + worldToRebuild.getName() + "'.");

		// The plugin does the reset and reports the result as a BringBackTheEndRebuildErrors
		// value; this method only maps that value to messages.
		Enum<BringBackTheEndRebuildErrors> rebuildError = plugin.resetTheEndForWorld(worldToRebuild, sender, true);

		// Only a successful reset is written through logEvent; refusals are reported to the sender
		// only.
		if (rebuildError == BringBackTheEndRebuildErrors.OK) {
			plugin.logEvent("World " + worldToRebuild.getName() + " done.");
			sender.sendMessage(ChatColor.RED + "The world has been sucessfuly reset!");
		} else if (rebuildError == BringBackTheEndRebuildErrors.NOT_END_WORLD) {
			sender.sendMessage(ChatColor.RED + "The specified world is not an The End environment!");
		} else if (rebuildError == BringBackTheEndRebuildErrors.BUSY) {
			sender.sendMessage(ChatColor.RED + "There is another reset happening at the moment.");
			sender.sendMessage(ChatColor.RED + "Please wait until the other reset is done.");
		} else if (rebuildError == BringBackTheEndRebuildErrors.HAS_PLAYERS) {
			sender.sendMessage(ChatColor.RED + "There are players in that world! Can't rebuild right now.");
		} else {
			sender.sendMessage(ChatColor.RED + "Failed to reset that world!. Check the console logs.");
		}

		return true;
	}

	private boolean onStatusCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (!sender.hasPermission(BringBackTheEndPermissions.STATUS)) {
			sender.sendMessage(ChatColor.RED + "You do not have permission to run this command.");

			return true;
		}

		showHeader(sender);
		showCurrentConfig(sender);

		return true;
	}

	/**
	 * Order matters: loadPreferences reads the stored configuration, then applyPreferences makes
	 * the plugin use it, and only after that is the configuration shown, so the display reflects
	 * what was loaded.
	 */
	private boolean onReloadConfigurationCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (!sender.hasPermission(BringBackTheEndPermissions.RELOAD)) {
			sender.sendMessage(ChatColor.RED + "You do not have permission to run this command.");

			return true;
		}

		showHeader(sender);
		plugin.loadPreferences();
		plugin.applyPreferences();
		sender.sendMessage(ChatColor.GREEN + "The configuration has been reloaded and applied.");
		showCurrentConfig(sender);

		return true;
	}

	/**
	 * Writes the current in-memory preferences, including any made with set or reload, through the
	 * plugin's savePreferences.
	 */
	private boolean onSaveConfiguration(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (!sender.hasPermission(BringBackTheEndPermissions.SAVE)) {
			sender.sendMessage(ChatColor.RED + "You do not have permission to run this command.");

			return true;
		}

		showHeader(sender);
		plugin.savePreferences();
		sender.sendMessage(ChatColor.GREEN + "The current configuration has been saved.");

		return true;
	}

	/**
	 * Accepts at most one value after the parameter name, so args is "set", then the parameter,
	 * then an optional value. A bare "set" or "set help" or "set ?" shows the parameter list. A
	 * parameter that needs a value but has none gets the missing-argument message.
	 */
	private boolean onSetParameter(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (!sender.hasPermission(BringBackTheEndPermissions.SET)) {
			sender.sendMessage(ChatColor.RED + "You do not have permission to run this command.");

			return true;
		}

		showHeader(sender);

		if (args.length == 2) {
			if (args[1].equalsIgnoreCase("help") || args[1].equalsIgnoreCase("?")) {
				showSetHelp(sender);

				return true;
			}
		} else if (args.length == 1) {
			showSetHelp(sender);

			return true;
		}

		// This check runs before the parameter name is read, so four or more arguments are
		// rejected for every parameter. "defaults" ignores a third argument if one is given.
		if (args.length > 3) {
			sender.sendMessage(ChatColor.RED + "No parameter requires more than one argument.");
			sender.sendMessage(ChatColor.RED + "Use /resetend set help to get a list of parameters and arguments.");

			return true;
		}

		if (args[1].equalsIgnoreCase("period")) {
			if (args.length <= 2) {
				showSetMissingParameter(sender);

				return true;
			}

			long longArgument;

			// Throwable is caught, so text that is not a number and numbers outside the long range
			// both end with the same message, and no preference is changed.
			try {
				longArgument = Long.parseLong(args[2]);
			} catch (Throwable e) {
				sender.sendMessage(ChatColor.RED + "This command requires numeric argument.");

				return true;
			}

			// Zero and negative values are rejected before conversion, so the stored interval is
			// at least 20 ticks.
			if (longArgument < 1) {
				sender.sendMessage(ChatColor.RED + "Invalid value. Period must be at least 1 second.");

				return true;
			}

			// The value is entered in seconds but stored in server ticks, at 20 per second. For
			// example, 30 is stored as 600, and the reply divides by 20 to show 30 again.
			plugin.setInterval(longArgument * 20);
			sender.sendMessage(ChatColor.GRAY + "Period set to: " + ChatColor.WHITE + Long.toString((plugin.getInterval() / 20)) + " seconds.");
		} else if (args[1].equalsIgnoreCase("amount")) {
			if (args.length <= 2) {
				showSetMissingParameter(sender);

				return true;
			}

			long longArgument;

			try {
				longArgument = Long.parseLong(args[2]);
			} catch (Throwable e) {
				sender.sendMessage(ChatColor.RED + "This command requires numeric argument.");

				return true;
			}

			if (longArgument < 1) {
				sender.sendMessage(ChatColor.RED + "Invalid value. Dragon amount must be at least 1.");

				return true;
			}

			// Amount is the number of dragons spawned after a reset; it is stored as given, with
			// no conversion, once it passes the at-least-1 check.
			plugin.setDragonAmount(longArgument);
			sender.sendMessage(ChatColor.GRAY + "Dragon amount set to: " + ChatColor.WHITE + Long.toString(plugin.getDragonAmount()));
		} else if (args[1].equalsIgnoreCase("defaults")) {
			// Takes no value. It replaces the current preferences with the plugin's defaults, and
			// the shared apply step below then makes them active.
			plugin.loadDefaultPreferences();
			sender.sendMessage(ChatColor.GRAY + "Loaded the plugin's default preferences");
		} else if (args[1].equalsIgnoreCase("autoreset")) {
			if (args.length <= 2) {
				showSetMissingParameter(sender);

				return true;
			}

			// Boolean.parseBoolean returns true only for "true" in any letter case, so a value
			// such as "yes" or "1" turns the option off without any error.
			boolean booleanArgument = Boolean.parseBoolean(args[2]);

			plugin.setAutoReset(booleanArgument);
			sender.sendMessage(ChatColor.GRAY + "Auto reset enabled: " + ChatColor.WHITE + Boolean.toString(plugin.getAutoReset()));
		} else if (args[1].equalsIgnoreCase("resetonleave")) {
			if (args.length <= 2) {
				showSetMissingParameter(sender);

				return true;
			}

			boolean booleanArgument = Boolean.parseBoolean(args[2]);

			plugin.setResetAfterAllPlayersLeave(booleanArgument);
			sender.sendMessage(ChatColor.GRAY + "Reset after the players kill the dragon and leave: " + ChatColor.WHITE
					+ Boolean.toString(plugin.getResetAfterAllPlayersLeave()));
		} else {
			sender.sendMessage(ChatColor.RED + "Invalid parameter.");
			sender.sendMessage(ChatColor.RED + "Use /resetend set help to get a list of parameters and arguments.");

			return true;
		}

		// Reached only by a recognised parameter with a valid value. Every refusal above returns
		// early, so an invalid set never reaches applyPreferences.
		plugin.applyPreferences();
		showCurrentConfig(sender);
		sender.sendMessage(ChatColor.YELLOW + "PROTIP: Changes will only be saved if you use /resetend save");

		return true;
	}

	/**
	 * The period text depends on the current resetonleave setting, because the same interval is
	 * used either as a grace period after players leave or as the time between reset attempts.
	 */
	private void showSetHelp(CommandSender sender) {
		sender.sendMessage(ChatColor.YELLOW + "/resetend set autoreset <true/false>");
		sender.sendMessage(ChatColor.WHITE + "  - Enables / disables the auto reset functionality of the plugin.");
		sender.sendMessage(ChatColor.YELLOW + "/resetend set amount <numericvalue>");
		sender.sendMessage(ChatColor.WHITE + "  - Sets the number of dragons to spawn after a reset.");
		sender.sendMessage(ChatColor.YELLOW + "/resetend set period <numericvalue>");
		sender.sendMessage(ChatColor.WHITE + "  - For your current settings, this value");

		if (plugin.getResetAfterAllPlayersLeave()) {
			sender.sendMessage(ChatColor.WHITE + "     sets the grace period (secs) before a world resets");
			sender.sendMessage(ChatColor.WHITE + "     after all the players have left.");
			sender.sendMessage(ChatColor.WHITE + "     This allows players to enter and leave the world during");
			sender.sendMessage(ChatColor.WHITE + "     the period without another dragon spawning.");
		} else {
			sender.sendMessage(ChatColor.WHITE + "     sets the period (secs) between attempts to reset");
			sender.sendMessage(ChatColor.WHITE + "     The End after the dragon has been killed.");
			sender.sendMessage(ChatColor.WHITE + "     If a player is still on that world, it will wait until");
			sender.sendMessage(ChatColor.WHITE + "     the next period to reattept, until that world is alone.");
		}

		sender.sendMessage(ChatColor.YELLOW + "/resetend set resetonleave <true/false>");
		sender.sendMessage(ChatColor.WHITE + "  - Reset after all players leave after killing the dragon.");
		sender.sendMessage(ChatColor.WHITE + "    This will only happen after the grace period.");
		sender.sendMessage(ChatColor.WHITE + "    Changes the function of 'period'.");
		sender.sendMessage(ChatColor.YELLOW + "/resetend set defaults");
		sender.sendMessage(ChatColor.WHITE + "  - Reloads and applies the default values for the plugin.");
	}

	private void showSetMissingParameter(CommandSender sender) {
		sender.sendMessage(ChatColor.RED + "The parameter requires an argument.");
		sender.sendMessage(ChatColor.RED + "Use /resetend set help to get a list of parameters and arguments.");
	}

	/**
	 * The interval is stored in ticks and shown in seconds by integer division, so a stored value
	 * that is not a multiple of 20, such as 610, is shown as 30.
	 */
	private void showCurrentConfig(CommandSender sender) {
		sender.sendMessage(ChatColor.WHITE + "--------------------------------------");
		sender.sendMessage(ChatColor.GRAY + "Auto Reset enabled: " + ChatColor.WHITE + Boolean.toString(plugin.getAutoReset()));
		sender.sendMessage(ChatColor.GRAY + "Reset when players leave after killing the dragon: " + ChatColor.WHITE
				+ Boolean.toString(plugin.getResetAfterAllPlayersLeave()));
		sender.sendMessage(ChatColor.GRAY + "Period: " + ChatColor.WHITE + Long.toString(plugin.getInterval() / 20) + " seconds.");
		sender.sendMessage(ChatColor.GRAY + "Dragon Spawn Amount: " + ChatColor.WHITE + Long.toString(plugin.getDragonAmount()) + " dragon(s).");
	}

	/**
	 * The blank line goes first to set the reply apart from earlier chat. The title uses the
	 * plugin name and version from the plugin description.
	 */
	private void showHeader(CommandSender sender) {
		sender.sendMessage("");
		sender.sendMessage(String.format("%s === %s [Version %s] === ", ChatColor.LIGHT_PURPLE, plugin.getDescription().getName(), plugin.getDescription()
				.getVersion()));
	}
}
