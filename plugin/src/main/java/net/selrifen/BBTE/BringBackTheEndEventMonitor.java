package net.selrifen.BBTE;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.World.Environment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerLoginEvent.Result;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Event listeners for BringBackTheEnd
 */
public class BringBackTheEndEventMonitor implements Listener {
	/**
	 * Link back to the plugin for calling its methods.
	 */
	private BringBackTheEndPlugin plugin;

	/**
	 * New Event Monitor for the plugin which will call commands in the plugin.
	 * @param instance
	 */
	public BringBackTheEndEventMonitor(final BringBackTheEndPlugin instance) {
		this.plugin = instance;
	}

	/**
	 * Monitor is listening in case of a teleport.
	 */
	private boolean monitorTeleports = false;

	/**
	 * Monitor is listening in case of a player quit.
	 */
	private boolean monitorQuits = false;

	/**
	 * Are we listening for quits?
	 * @return
	 */
	public boolean getMonitorQuits() {
		return monitorQuits;
	}

	/**
	 * Set quit listening status.
	 * @param new_status
	 */
	public void setMonitorQuits(final boolean new_status) {
		monitorQuits = new_status;
	}

	/**
	 * Are we listening for teleports?
	 * @return
	 */
	public boolean getMonitorTeleports() {
		return monitorTeleports;
	}

	/**
	 * Set teleport listening status.
	 * @param new_status
	 */
	public void setMonitorTeleports(final boolean new_status) {
		monitorTeleports = new_status;
	}

	/**
	 * Player has teleported for some reason.
	 * @param event
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerTeleport(final PlayerTeleportEvent event) {
		// Only command teleports are blocked. The redirect below uses Player.teleport, which
		// Bukkit reports with cause PLUGIN, so it does not re-enter this branch.
		if (monitorTeleports && event.getCause() == PlayerTeleportEvent.TeleportCause.COMMAND) {
			// did they go to the end?
			if (event.getTo().getWorld().getEnvironment() == Environment.THE_END) {
				event.getPlayer().sendMessage(ChatColor.RED + "The End is resetting. Teleporting to spawn...");
				// Cancel the trip into The End first, then send the player to the spawn of the
				// first loaded world.
				event.setCancelled(true);
				event.getPlayer().teleport(plugin.getServer().getWorlds().get(0).getSpawnLocation());
			}
		}
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerPortal(final PlayerPortalEvent event) {
		// Portal entry into The End is blocked for as long as monitorTeleports is set, whatever
		// the cause.
		if (monitorTeleports) {
			// did they go to the end?
			if (event.getTo().getWorld().getEnvironment() == Environment.THE_END) {
				event.getPlayer().sendMessage(ChatColor.RED + "The End is resetting. Teleporting to spawn...");
				event.setCancelled(true);
				event.getPlayer().teleport(plugin.getServer().getWorlds().get(0).getSpawnLocation());
			}
		}
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerChangedWorld(final PlayerChangedWorldEvent event) {
		if (monitorTeleports) {
			// did they go to the end?
			if (event.getPlayer().getWorld().getEnvironment() == Environment.THE_END) {
				event.getPlayer().sendMessage(ChatColor.RED + "The End is resetting. Teleporting to spawn...");
				event.getPlayer().teleport(plugin.getServer().getWorlds().get(0).getSpawnLocation());
			}
		}

		// Changing worlds counts as leaving The End, so the last player to walk out can trigger
		// the reset.
		if (monitorQuits) {
			// did they leave the end?
			resetIfEmpty(event.getFrom(), event.getPlayer().getWorld());
		}
	}

	/**
	 * Check if player logging in during a reset
	 * @param event
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerLogin(final PlayerLoginEvent event) {
		if (monitorTeleports) {
			// are they trying to get into the End?
			if (event.getPlayer().getWorld().getEnvironment() == Environment.THE_END) {
				event.disallow(Result.KICK_OTHER, "You are currently in The End, but it's being reset. Please try again later.");
				plugin.logEvent("Kicked player '" + event.getPlayer().getDisplayName() + "' for attempting to join during a rebuild.");
			}
		}
	}

	/**
	 * Disallow join during end reset
	 * @param event
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerJoin(final PlayerJoinEvent event) {
		if (monitorTeleports) {
			// are they trying to get into the End?
			if (event.getPlayer().getWorld().getEnvironment() == Environment.THE_END) {
				event.getPlayer().kickPlayer("You are currently in The End, but it's being reset. Please try again later.");
				plugin.logEvent("Kicked player '" + event.getPlayer().getDisplayName() + "' for attempting to join during a rebuild.");
			}
		}
	}

	/**
	 * Use listener, if no players remain.
	 * @param event
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerQuit(final PlayerQuitEvent event) {
		if (monitorQuits) {
			// is the end now empty? (the quitting player may still be counted)
			if (event.getPlayer().getWorld().getEnvironment() == Environment.THE_END && event.getPlayer().getWorld().getPlayers().size() <= 1) {
				// kill the monitor
				plugin.cancelPluginTasks();

				// schedule reset
				plugin.enableResetTask();

				// Turn monitoring off so that later quits do not schedule a second reset.
				monitorQuits = false;
			}
		}
	}

	/**
	 * Wait for the dragon and begin the reset process.
	 * @param event
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void onEntityDeath(final EntityDeathEvent event) {

		// With auto reset off, dragon deaths are ignored completely.
		if (!plugin.getAutoReset()) {
			return;
		}

		if (event.getEntity().getWorld().getEnvironment() == Environment.THE_END) {
			if (event.getEntityType() == EntityType.ENDER_DRAGON) {
				plugin.logEvent("Detected Dragon Death.");

				// prevent against multiple dragons
				for (Chunk currentChunk : event.getEntity().getWorld().getLoadedChunks()) {
					for (Entity currentEntity : currentChunk.getEntities()) {
						if (currentEntity.getType() == EntityType.ENDER_DRAGON) {
							if (!currentEntity.isDead() && currentEntity.getEntityId() != event.getEntity().getEntityId()) {
								plugin.logEvent("There are more dragons in this world. Will wait for " + "the rest to die.");
								return;
							}
						}
					}
				}

				plugin.logEvent("All dragons in the world are dead.");

				// The world is queued for reset before either branch runs.
				plugin.enableWorldInResetQueue(event.getEntity().getWorld().getUID());

				if (plugin.getResetAfterAllPlayersLeave()) {
					long seconds = 0;
					long minutes = 0;
					long hours = 0;
					String timeRemaining = "";

					// The interval is in ticks, at 20 per second. For example, 75900 ticks is 3795
					// s, giving hours=1, minutes=3, seconds=15 and the text "1h 3m 15s". Zero
					// parts are left out, so an interval under 20 ticks gives an empty string.
					seconds = plugin.getInterval() / 20L;
					hours = seconds / 3600;
					minutes = (seconds - (hours * 3600)) / 60;
					seconds = seconds - (hours * 3600) - (minutes * 60);

					if (seconds != 0) {
						timeRemaining += Long.toString(seconds) + "s";
					}

					if (minutes != 0) {
						timeRemaining = Long.toString(minutes) + "m " + timeRemaining;
					}

					if (hours != 0) {
						timeRemaining = Long.toString(hours) + "h " + timeRemaining;
					}

					plugin.sendMessageToPlayersInTheEnd(ChatColor.DARK_RED + "You have " + timeRemaining + " before The End resets.");
					plugin.sendMessageToPlayersInTheEnd(ChatColor.DARK_RED + "Use them wisely! You may come and go in during this " + "period.");

					plugin.logEvent("Will delay before checking for player departure.");
					// Players are only checked after the delay. Until then they may come and go
					// freely.
					plugin.enableLeaveMonitorTask();
				} else {
					plugin.logEvent("Will schedule task.");
					plugin.enableRepeatingScheduler();
				}

			}
		}
	}

	/**
	 * Does the end need to be reset because all players left?
	 * @param from
	 * @param to
	 */
	public void resetIfEmpty(final World from, final World to) {
		Environment fromEnviroment = from.getEnvironment();
		Environment toEnviroment = to.getEnvironment();

		// Only departures out of The End count. A move from one End world to another is not a
		// departure.
		if ((toEnviroment.getId() != fromEnviroment.getId()) && (fromEnviroment == World.Environment.THE_END)) {
			// are there no more players in the end?
			if (from.getPlayers().isEmpty()) {
				monitorQuits = false;
				plugin.cancelPluginTasks();
				plugin.enableResetTask();
			}
		}
	}
}
