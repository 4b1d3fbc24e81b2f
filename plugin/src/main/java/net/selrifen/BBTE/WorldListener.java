/*
 * Watches world loads while the plugin waits for its hooked End world to appear. When a world with
 * the configured hooked name loads, it asks the plugin to retry hooking it; other worlds are only
 * logged.
 */
package net.selrifen.BBTE;

import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldLoadEvent;

/* World event listener class. This handles world additions only. */
public class WorldListener implements Listener {

    private BBTEPlugin plugin;

    WorldListener(BBTEPlugin plugin) {
        plugin.logDebug("Registered WorldListener");
        this.plugin = plugin;
    }

    /**
     * synchronized on this listener, so two load events never run the check and retry at the same
     * time.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public synchronized void worldLoadedEvent(WorldLoadEvent event) {
        plugin.logDebug("World Listener - Found new world!");

        // Loads that happen while the plugin is not waiting are ignored, so the listener stays
        // registered but does nothing.
        if (!plugin.isWaitingOnEnvironment()) {
            plugin.logDebug("World Listener - Monitoring worlds but not required!? Listener did not unload.");
            return;
        }

        World newWorld = event.getWorld();

        if (newWorld == null) {
            plugin.logDebug("WorldListener - Could not get pointer to world.");
            return;
        }

        if (newWorld.getName().equals(plugin.getConfiguration().getHookedWorldName())) {
            plugin.logDebug("World Listener - Got a new world!");

            plugin.retryToLoadWorld();

        } else {
            plugin.logDebug("WorldListener - New world is named '" + newWorld.getName() + "' but was expecting '" + plugin.getConfiguration().getHookedWorldName() + "'. Skipped this world.");
        }

    }
}
