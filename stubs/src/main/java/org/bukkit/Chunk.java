// Stand-in for Bukkit's Chunk, written for BBTE's stand-in server: a 16 x 16 column that holds
// entities, loaded or not.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;

public class Chunk {
    private final World world;
    private final int x, z;
    final List<Entity> entities = new ArrayList<Entity>();
    boolean loaded;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean unload(boolean save) {
        return world.unloadChunk(x, z, save);
    }

    /** The living entities in this chunk; a removed entity is dead and no longer listed. */
    public Entity[] getEntities() {
        entities.removeIf(Entity::isDead);
        return entities.toArray(new Entity[0]);
    }
}
