package net.selrifen.BBTE;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

/**
 * Monitors for events involving death and resets The End as needed.
 *
 */
public class DragonEventMonitor implements Listener {
    BBTEPlugin plugin;

    DragonEventMonitor(final BBTEPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityDeath(final EntityDeathEvent event) {
        // Deaths are ignored outside the hooked world, when autoReset is off, or while the plugin
        // is already waiting for an empty world.
        if (event.getEntity().getWorld() != this.plugin.getHookedWorld()) {
            return;
        }
        if (!this.plugin.getConfiguration().isAutoReset()) {
            return;
        }

        if (this.plugin.isWaitingForEmptyWorld()) {
            return;
        }

        if ((event.getEntity().getWorld().getEnvironment() == World.Environment.THE_END) && (event.getEntityType() == EntityType.ENDER_DRAGON)) {
            // there's an ender dragon died... just how many did? We have to iterate all chunks to check
            this.plugin.logInfo("A dragon has been killed.");
            // Only loaded chunks are scanned, so a dragon in an unloaded chunk is not counted.
            for (final Chunk currentChunk : event.getEntity().getWorld().getLoadedChunks()) {
                for (final Entity currentEntity : currentChunk.getEntities()) {
                    // found one that is not the current (dying) entity
                    if ((currentEntity.getType() == EntityType.ENDER_DRAGON) && !currentEntity.isDead() && !(currentEntity.getEntityId() == event.getEntity().getEntityId())) {
                        // and there's a remaining ender dragon in the world
                        this.plugin.logInfo("There are more dragons in this world. Will wait for the rest to die.");
                        return;
                    }
                }
            }

            // if we are here, we didn't find any other valid dragons
            this.plugin.logInfo("All dragons in the world are dead.");
            // Players are told the remaining time first, then the plugin starts waiting for the
            // reset interval.
            this.plugin.sendRemainingTimeToPlayers(true);
            this.plugin.waitForInterval();
        }
    }

}
