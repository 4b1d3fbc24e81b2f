// Stand-in for Bukkit's World, written for BBTE's stand-in server: chunks that load, unload and
// regenerate, and the entities in them. An End world generates its ender dragon in chunk 0,0.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;

public class World {
    public enum Environment {
        NORMAL(0), NETHER(-1), THE_END(1);

        private final int id;

        Environment(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    private final Server server;
    private final String name;
    private final Environment environment;
    /**
     * A new random UID each time the world is created, where Bukkit keeps a world's UID across
     * restarts.
     */
    private final UUID uid = UUID.randomUUID();
    private final Map<String, Chunk> chunks = new HashMap<String, Chunk>();
    private boolean autoSave = true;
    private boolean keepSpawnInMemory = true;

    World(Server server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
        regenerateChunk(0, 0);
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public UUID getUID() {
        return uid;
    }

    /**
     * Always 0, 64, 0 here, unlike Bukkit, which returns the world's set spawn point.
     */
    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<Player>();
        for (Player player : server.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                players.add(player);
            }
        }
        return players;
    }

    private Chunk chunk(int x, int z) {
        String key = x + "," + z;
        Chunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new Chunk(this, x, z);
            chunks.put(key, chunk);
        }
        return chunk;
    }

    public boolean isChunkLoaded(int x, int z) {
        return chunk(x, z).loaded;
    }

    public boolean loadChunk(int x, int z) {
        chunk(x, z).loaded = true;
        return true;
    }

    public Chunk getChunkAt(int x, int z) {
        loadChunk(x, z);
        return chunk(x, z);
    }

    public Chunk[] getLoadedChunks() {
        List<Chunk> loaded = new ArrayList<Chunk>();
        for (Chunk chunk : chunks.values()) {
            if (chunk.loaded) {
                loaded.add(chunk);
            }
        }
        return loaded.toArray(new Chunk[0]);
    }

    /**
     * The save flag is ignored and nothing is written, whereas Bukkit saves the chunk when it is
     * true.
     */
    public boolean unloadChunk(int x, int z, boolean save) {
        chunk(x, z).loaded = false;
        return true;
    }

    public boolean unloadChunk(int x, int z) {
        return unloadChunk(x, z, true);
    }

    /**
     * Unloads at once and ignores safe, where Bukkit only queues a request to unload.
     */
    public boolean unloadChunkRequest(int x, int z, boolean safe) {
        return unloadChunk(x, z, true);
    }

    /** No client is connected to be sent the chunk again. */
    public boolean refreshChunk(int x, int z) {
        return true;
    }

    /** Fresh contents: the chunk's entities are gone, and End generation puts a dragon at 0,0. */
    public boolean regenerateChunk(int x, int z) {
        Chunk chunk = getChunkAt(x, z);
        for (Entity entity : chunk.getEntities()) {
            entity.remove();
        }
        if (environment == Environment.THE_END && x == 0 && z == 0) {
            spawnEntity(new Location(this, 0, 80, 0), EntityType.ENDER_DRAGON);
        }
        return true;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = new Entity(this, type);
        chunk((int) Math.floor(location.x / 16), (int) Math.floor(location.z / 16)).entities.add(entity);
        return entity;
    }

    public Entity spawnCreature(Location location, EntityType type) {
        return spawnEntity(location, type);
    }

    /** The living entities in the loaded chunks. */
    public List<Entity> getEntities() {
        List<Entity> entities = new ArrayList<Entity>();
        for (Chunk chunk : getLoadedChunks()) {
            for (Entity entity : chunk.getEntities()) {
                entities.add(entity);
            }
        }
        return entities;
    }

    /** Host side: the living entities of a type in every chunk, loaded or not. */
    public List<Entity> getAllEntities(EntityType type) {
        List<Entity> found = new ArrayList<Entity>();
        for (Chunk chunk : chunks.values()) {
            for (Entity entity : chunk.getEntities()) {
                if (entity.getType() == type) {
                    found.add(entity);
                }
            }
        }
        return found;
    }

    /** Host side: one living ender dragon dies, its chunk loaded as a player fighting it keeps it. */
    public boolean killDragon() {
        for (Chunk chunk : chunks.values()) {
            for (Entity entity : chunk.getEntities()) {
                if (entity.getType() == EntityType.ENDER_DRAGON) {
                    chunk.loaded = true;
                    server.getPluginManager().callEvent(new EntityDeathEvent(entity));
                    entity.remove();
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public boolean getKeepSpawnInMemory() {
        return keepSpawnInMemory;
    }

    public void setKeepSpawnInMemory(boolean keepSpawnInMemory) {
        this.keepSpawnInMemory = keepSpawnInMemory;
    }
}
