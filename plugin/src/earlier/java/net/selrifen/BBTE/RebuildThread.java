/*
 * Performs one reset of the End world the plugin is hooked to, as a Runnable so it can be
 * scheduled. run picks the reply target, clears the plugin's scheduled flag and timer, calls
 * resetTheEndForWorld and turns its RebuildError into a message before telling the plugin the
 * rebuild is done. The reset is guarded by the plugin's resetRunning flag and refuses worlds with
 * players. It clears and regenerates a square of chunks around the origin with autosave off,
 * spawns extra dragons and then requests chunk unloads. dragonAmount and sender are set before the
 * run, and sender falls back to the console.
 */
package net.selrifen.BBTE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * Runnable rebuild thread.
 *
 */
public class RebuildThread implements Runnable {
    BBTEPlugin plugin;
    private int dragonAmount;
    private CommandSender sender;
    /**
     * Radius in chunks around 0,0: x and z each run from -13 to 13, so 27 × 27 = 729 chunks are
     * cleared and regenerated.
     */
    private static final int CHUNKS_TO_CHECK = 13;

    RebuildThread(final BBTEPlugin plugin) {
        this.plugin = plugin;
        // One dragon until setDragonAmount is called.
        this.dragonAmount = 1;
        plugin.getServer().getConsoleSender();
    }

    public void setDragonAmount(final int dragonAmount) {
        this.dragonAmount = dragonAmount;
    }

    public void setSender(final CommandSender sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        // An unset sender becomes the console, and the choice stays in the field for later runs of
        // the same object.
        if (this.sender == null) {
            this.sender = this.plugin.getServer().getConsoleSender();
        }

        final World world = this.plugin.getHookedWorld();
        // These two steps come before any check, so even the early return below leaves the
        // scheduled flag cleared and the timer disabled; that return also skips rebuildDone.
        this.plugin.setRebuildScheduled(false);
        this.plugin.disableTimerThread();

        if (world.getEnvironment() != World.Environment.THE_END) {
            this.plugin.logWarning("Hooked world is no loger an End environment! Cannot reset. Please reload");
            return;
        }

        // FAIL, returned after an exception during regeneration, has no branch of its own and
        // lands in the final else.
        final Enum<RebuildError> result = resetTheEndForWorld(world, this.dragonAmount, this.sender);
        if (result == RebuildError.BUSY) {
            this.sender.sendMessage(ChatColor.RED + "There is another reset running right now.");
        }
        else if (result == RebuildError.HAS_PLAYERS) {
            this.sender.sendMessage(ChatColor.RED + "The End still has players in it. Cannot reset.");
        }
        else if (result == RebuildError.NOT_END_WORLD) {
            this.sender.sendMessage(ChatColor.RED + "Attempted to reset a world with an environment that is not The End.");
        }
        else if (result == RebuildError.REGENERATE_FAIL) {
            // Only a console-started reset broadcasts the failure to everyone; a player who
            // started it just gets the two messages below.
            if (this.sender == this.plugin.getServer().getConsoleSender()) {
                this.plugin.getServer().broadcastMessage(ChatColor.RED + "* There was a problem resetting the end. Contact your administrators! *");
            }
            this.sender.sendMessage(ChatColor.RED + "Could not regenerate one or more chunks!");
            this.sender.sendMessage(ChatColor.YELLOW + "The End may be inconsistent!");
        }
        else if (result == RebuildError.OK) {
            this.sender.sendMessage(ChatColor.GREEN + "Reset succesful.");
        }
        else {
            this.sender.sendMessage(ChatColor.RED + "An unexpected error has occurred. Check the logs!");
        }
        this.plugin.rebuildDone();
    }

    private Enum<RebuildError> resetTheEndForWorld(final World world, final int dragonAmount, final CommandSender sender) {
        /*
         * Only allow one instance of the reset to run.
         */
        if (this.plugin.isResetRunning()) {
            // Returns before touching the flag, so the run that owns it is not disturbed; every
            // later early return clears the flag it set.
            return RebuildError.BUSY;
        }

        this.plugin.setResetRunning(true);

        this.plugin.logDebug("Environment check");
        if (world.getEnvironment() != World.Environment.THE_END) {
            this.plugin.setResetRunning(false);
            return RebuildError.NOT_END_WORLD;
        }

        this.plugin.logDebug("Empty check");
        // Players must be absent because every entity in the cleared chunks is removed below.
        if (!world.getPlayers().isEmpty()) {
            this.plugin.setResetRunning(false);
            return RebuildError.HAS_PLAYERS;
        }

        this.plugin.logDebug("The end (" + world.getName() + ") is alone.");
        // Autosave is off while chunks are cleared and regenerated, and the old setting is
        // restored before the final broadcast, or when an exception ends the reset.
        final boolean oldAutoSave = world.isAutoSave();
        world.setAutoSave(false);


        this.plugin.logDebug("Reset started.");
        sender.sendMessage(ChatColor.AQUA + "Starting reset with " + dragonAmount + " dragon(s).");
        sender.sendMessage(ChatColor.AQUA + "Clearing and Regenerating chunks...");

        this.plugin.getServer().broadcastMessage(ChatColor.RED + "");
        this.plugin.getServer().broadcastMessage(ChatColor.RED + "* The End is being reset. *");
        this.plugin.getServer().broadcastMessage(ChatColor.RED + "* Any attempts to access to that world will teleport to spawn! * ");

        boolean failedToRegen = false;
        boolean regenResut = false;

        this.plugin.logDebug("Main Loop");

        for (int x = -CHUNKS_TO_CHECK; x <= CHUNKS_TO_CHECK; ++x) {
            for (int z = -CHUNKS_TO_CHECK; z <= CHUNKS_TO_CHECK; ++z) {
                // Loading first lets getChunkAt below return a chunk whose entities can be listed.
                if (!world.isChunkLoaded(x, z)) {
                    world.loadChunk(x, z);
                }

                // Can't iterate the entities in a removal-safe way unless they're copied here
                final List<Entity> theEntities = new ArrayList<Entity>(Arrays.asList(world.getChunkAt(x, z).getEntities()));

                if (theEntities.isEmpty() == false) {
                    for (final Entity currentEntity : theEntities) {
                        if (currentEntity != null) {
                            // Delete everything in sight!
                            currentEntity.remove();
                        }
                    }
                }

                theEntities.clear();
                try {
                    if (!world.isChunkLoaded(x, z)) {
                        world.loadChunk(x, z);
                    }
                    // Regenerate chunk
                    regenResut = world.regenerateChunk(x, z);
                }
                catch (final NullPointerException npe) {
                    this.plugin.logWarning("NPE when regenerating chunk @ " + x + ", " + z + "! Is chunk loaded?");
                    regenResut = false;
                    this.plugin.setResetRunning(false);
                }
                catch (final Exception e) {
                    this.plugin.logWarning("Unhandled exception during reset.");
                    e.printStackTrace();
                    regenResut = false;
                    world.setAutoSave(oldAutoSave);
                    this.plugin.setResetRunning(false);
                    return RebuildError.FAIL;
                }
                finally {
                    // finally runs for every outcome, including the generic exception path just
                    // before its return, so each failed chunk is logged. A false result or a
                    // NullPointerException marks the whole reset as REGENERATE_FAIL, but the loop
                    // goes on to the next chunk.
                    if (!regenResut) {
                        this.plugin.logWarning("Could not regenerate chunk @ " + x + ", " + z + "!");
                        failedToRegen = true;
                    }
                }
            }
        }

        // Create the dragons
        this.plugin.logDebug("Dragon spawn");
        // Values of 1 or less take the else branch and spawn nothing here.
        if (dragonAmount > 1) {
            sender.sendMessage(ChatColor.AQUA + "Spawning additional dragons...");

            // Force 0, 0 chunk to be loaded before spawning there.
            if (!world.isChunkLoaded(0, 0)) {
                world.loadChunk(0, 0);
            }

            // The loop starts at 2, so it spawns dragonAmount minus one dragons; 3 gives dragons
            // at (2,100,2) and (3,100,3), while the message below counts three.
            for (int i = 2; i <= dragonAmount; ++i) {
                world.spawnCreature(new Location(world, i, 100d, i), EntityType.ENDER_DRAGON);
            }
            sender.sendMessage(ChatColor.AQUA + "Spawned " + Long.toString(dragonAmount) + " dragons.");
        }
        else {
            sender.sendMessage(ChatColor.AQUA + "Spawned one dragon.");
        }

        this.plugin.logDebug("Unloading chunks");
        // Snapshot taken before any unload request is made.
        final List<Chunk> loadedChunks = new ArrayList<Chunk>(Arrays.asList(world.getLoadedChunks()));
        for (final Chunk c : loadedChunks) {
            if (c.isLoaded() && (c != null)) {
                // Requests an unload for every chunk that is loaded, not only the 729 that were
                // regenerated.
                world.unloadChunkRequest(c.getX(), c.getZ(), true);
            }
        }

        loadedChunks.clear();

        this.plugin.logDebug("Restore");

        // Restored before the broadcast, so the world saves normally again once players can
        // return.
        world.setAutoSave(oldAutoSave);

        this.plugin.logDebug("Final messages");
        this.plugin.getServer().broadcastMessage(ChatColor.GREEN + "* The End has been reset! You can access it again. *");

        this.plugin.setResetRunning(false);
        // The reset counts as finished even if some chunks failed; only the returned value
        // differs.
        if (!failedToRegen) {
            return RebuildError.OK;
        }
        else {
            return RebuildError.REGENERATE_FAIL;
        }
    }
}
