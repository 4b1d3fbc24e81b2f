package net.selrifen.BBTE;

import org.bukkit.ChatColor;

/**
 * Checks for players after a set interval of time, and resets when all are gone.
 *
 */
class BringBackTheEndPlayerLeaveThread extends Thread {
	/**
	 * Connects to the plugin.
	 */
	private BringBackTheEndPlugin plugin;

	/**
	 * Create a delayed task for checking player leave status.
	 * @param instance
	 */
	public BringBackTheEndPlayerLeaveThread(final BringBackTheEndPlugin instance) {
		plugin = instance;
	}

	/**
	 * Execute the plugin task.
	 */
	@Override
	public void run() {

		// Zero means no End world has players, so the reset starts asynchronously one tick later.
		if (plugin.getCountOfEndWorldsWithPlayers() == 0) {
			plugin.getScheduler().scheduleAsyncDelayedTask(plugin, new BringBackTheEndResetThread(plugin), 1L);
			plugin.logEvent("All alone!");
		} else {
			plugin.logEvent("As soon as players leave, will reset.");
			plugin.sendMessageToPlayersInTheEnd(ChatColor.DARK_RED + "The End will reset as soon as you leave.");
			plugin.sendMessageToPlayersInTheEnd(ChatColor.DARK_RED + "Don't leave anything behind!");
			// Otherwise quit monitoring is turned on, so the event monitor starts the reset when
			// the last player leaves.
			plugin.getEventMonitor().setMonitorQuits(true);
		}
	}
}
