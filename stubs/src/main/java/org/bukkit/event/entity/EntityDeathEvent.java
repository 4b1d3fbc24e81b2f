// Stand-in for Bukkit's EntityDeathEvent, written for BBTE's stand-in server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;

public class EntityDeathEvent extends Event {
    private final Entity entity;

    /**
     * Unlike Bukkit's event, this one carries no drops or experience.
     */
    public EntityDeathEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public EntityType getEntityType() {
        return entity.getType();
    }
}
