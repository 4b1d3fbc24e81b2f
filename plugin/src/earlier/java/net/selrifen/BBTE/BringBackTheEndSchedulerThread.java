/*
 * Runs one pass of resetting The End through the plugin; on success in arm-on-dragon-death mode it
 * clears and saves the scheduled flag and cancels the plugin's tasks.
 */
package net.selrifen.BBTE;

class BringBackTheEndSchedulerThread extends Thread {
	private BringBackTheEndPlugin plugin;

	public BringBackTheEndSchedulerThread(BringBackTheEndPlugin plugin) {
		this.plugin = plugin;
	}
	
	@Override
	public void run() {
		// The third argument is the inverse of the skip-if-dragon-alive setting.
		if (!plugin.resetTheEnd(plugin.getServer(), plugin.getServer().getConsoleSender(), !plugin.getSkipWorldIfDragonAlive())) {
			if (plugin.getArmOnDragonDeath()) {
				plugin.logEvent("Could not reset The End in one or more worlds. Will reschedule another attempt.");
			}else {
				plugin.logEvent("Could not reset The End in one or more worlds. Will continute to reattempt later.");
			}
		}else {
			// Without arm-on-dragon-death mode, success changes nothing here, so the tasks stay
			// scheduled.
			if (plugin.getArmOnDragonDeath()) {
				plugin.setScheduledForReset(false);
				plugin.savePreferencesForSetScheduledForReset();
				plugin.logEvent("Auto Reset successful. Will wait for another dragon death.");
				plugin.cancelPluginTasks();
			}
		}
	}
	
}
