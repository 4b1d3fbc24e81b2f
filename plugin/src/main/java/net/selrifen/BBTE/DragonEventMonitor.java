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
 * Starts the reset countdown only when the last ender dragon in the hooked End world dies, auto
 * reset is on, and no countdown is already waiting.
 */
public class DragonEventMonitor implements Listener {

	/**
	 * A reference to the plugin.
	 */
	BBTEPlugin plugin;
	
	/**
	 * Creates an EventMonitor attached to the plugin.
	 * @param plugin The plugin to attach.
	 */
	DragonEventMonitor(BBTEPlugin plugin) {
		this.plugin = plugin;
	}
	
	// We monitor the death of a dragon in the End
	@EventHandler(priority = EventPriority.MONITOR)
	public void onEntityDeath(EntityDeathEvent event) {
				
		// Skip if the hooked world do not match
		if(event.getEntity().getWorld() != this.plugin.getHookedWorldAsWorld()) {
			return;
		}
		
		// Skip if not autoReset
		if (this.plugin.getConfiguration().isAutoReset() == false) {
			return;
		}
		
		// Skip if we are already waiting to reset the end
		if(this.plugin.isWaitingForEmptyWorld()) {
			return;
		}
		
		if(event.getEntity().getWorld().getEnvironment() == World.Environment.THE_END
				&& event.getEntityType() == EntityType.ENDER_DRAGON
				) {
			// A dragon has been killed.
			this.plugin.logInfo("A dragon has been killed.");
			
			// Verify if we killed the last dragon
			for(Chunk currentChunk : event.getEntity().getWorld().getLoadedChunks()) {
				// Only loaded chunks are scanned, so a dragon in an unloaded chunk is not counted.
				// The dying dragon is skipped by entity id because it may still be listed here.
				for(Entity currentEntity : currentChunk.getEntities()) {
					// If finds another dragon in the End
					if (currentEntity.getType() == EntityType.ENDER_DRAGON && !currentEntity.isDead() 
						&& currentEntity.getEntityId() != event.getEntity().getEntityId()) {
							this.plugin.logInfo("There are more dragons in this world. Will wait for the rest to die.");
							return;
						}
				}
			}
			
			// If not, initialize the rebuilding countdown
			this.plugin.logInfo("All dragons in the world are dead.");
			this.plugin.sendRemainingTimeToPlayers(true);
			this.plugin.waitForInterval();
		}
	}

}
