// Stand-in for Bukkit's Entity, written for BBTE's stand-in server.
package org.bukkit.entity;

import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.World;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int entityId = NEXT_ID.getAndIncrement();
    private final EntityType type;
    protected World world;
    private boolean dead;

    public Entity(World world, EntityType type) {
        this.world = world;
        this.type = type;
    }

    public int getEntityId() {
        return entityId;
    }

    public EntityType getType() {
        return type;
    }

    public World getWorld() {
        return world;
    }

    public boolean isDead() {
        return dead;
    }

    /** The entity is dead, and its chunk no longer lists it. */
    public void remove() {
        dead = true;
    }
}
