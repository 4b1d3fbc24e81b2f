/*
 * Runs one reset of the hooked End world. run() clears the plugin's scheduled-rebuild flag and
 * timer, checks that the world is still loaded and still an End, then calls resetTheEndForWorld
 * and turns its RebuildError into a colored message for the sender. The reset holds the plugin's
 * reset-running flag for its whole length, and the access listener reads that flag to keep players
 * out of End worlds in the meantime. It strips entities from a square of chunks around the origin,
 * regenerates them, spawns extra dragons, then unloads chunks and restores autosave. Call
 * setDragonAmount and setSender before run() unless the defaults of one dragon and the console are
 * wanted.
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

/* Executor thread. This handles rebuild ONLY. */
public class RebuildThread implements Runnable {

    BBTEPlugin plugin;
    private int dragonAmount;
    private CommandSender sender;
    /**
     * Radius in chunks around chunk 0,0. The loops cover -13 to 13 on both axes, so 27 by 27 = 729
     * chunks are wiped and regenerated.
     */
    private static final int CHUNKS_TO_CHECK = 13;

    RebuildThread(BBTEPlugin plugin) {
        this.plugin = plugin;
        dragonAmount = 1;
        plugin.getServer().getConsoleSender();
    }

    public void setDragonAmount(int dragonAmount) {
        this.dragonAmount = dragonAmount;
    }

    public void setSender(CommandSender sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        // A run with no sender set reports to the console. The REGENERATE_FAIL branch later
        // compares against this same console object to decide whether to broadcast.
        if (sender == null) {
            sender = plugin.getServer().getConsoleSender();
        }

        World world = plugin.getHookedWorldAsWorld();

        // Both are cleared before the checks below, so a run that stops on an unloaded or non-End
        // world still leaves no rebuild pending and the timer stopped.
        plugin.setRebuildScheduled(false);
        plugin.disableTimerThread();

        if (world == null) {
            plugin.logWarning("The world was unloaded. Cannot rebuild.");
            plugin.logWarning("If using Spigot/MCPC+, be sure to change keeploaded-environment-the_end to true.");
            plugin.logWarning("If using Multiverse, be sure to keep The End's spawn loaded in memory also.");
            plugin.getServer().broadcastMessage(ChatColor.RED + "* There was a problem resetting the end. Contact your administrators! *");
            sender.sendMessage(ChatColor.RED + "The End was unlodaded from memory. Cannot process the world!"); 
            sender.sendMessage(ChatColor.RED + "Nothing was done on the world. Check the console for more information."); 
            return;
        }

        if (world.getEnvironment() != World.Environment.THE_END) {
            plugin.logWarning("Hooked world is no loger an End environment! Cannot reset. Please reload");
            return;
        }

        Enum<RebuildError> result = resetTheEndForWorld(world, dragonAmount, sender);

        if (result == RebuildError.BUSY)
            sender.sendMessage(ChatColor.RED + "There is another reset running right now.");

        else if (result == RebuildError.HAS_PLAYERS)
            sender.sendMessage(ChatColor.RED + "The End still has players in it. Cannot reset.");

        else if (result == RebuildError.NOT_END_WORLD)
            sender.sendMessage(ChatColor.RED + "Attempted to reset a world with an environment that is not The End.");

        else if (result == RebuildError.REGENERATE_FAIL) {

            // Reference comparison that is true when the console is the sender, including the
            // default set at the start of run(). Only then is the failure also broadcast to all
            // players.
            if (sender == plugin.getServer().getConsoleSender()) {

                plugin.getServer().broadcastMessage(ChatColor.RED + "* There was a problem resetting the end. Contact your administrators! *");
            }

            sender.sendMessage(ChatColor.RED + "Could not regenerate one or more chunks!");
            sender.sendMessage(ChatColor.YELLOW + "The End may be inconsistent!");

        } else if (result == RebuildError.OK)
            sender.sendMessage(ChatColor.GREEN + "Reset succesful.");

        else
            sender.sendMessage(ChatColor.RED + "An unexpected error has occurred. Check the logs!");


        // Reached after every result branch, but not after the two early returns for an unloaded
        // or non-End world.
        plugin.rebuildDone();
    }

    /**
     * Actually resets the world.
     *
     * @param world The world to reset.
     * @param dragonAmount How many dragons to spawn.
     * @param sender Who commanded the reset (required for messages).
     *
     * @return OK if everything went undamaged, otherwise the kind of error.
     */
    private Enum<RebuildError> resetTheEndForWorld(World world, int dragonAmount, CommandSender sender) {
        // The reset-running flag works as a lock. BUSY returns without touching it because another
        // reset owns it, and every later return path sets it back to false.
        if (plugin.isResetRunning()) {

            return RebuildError.BUSY;
        }

        plugin.setResetRunning(true);
        plugin.logDebug("Rebuilding world " + world.getName());

        plugin.logDebug("Environment check");
        if (world.getEnvironment() != World.Environment.THE_END) {

            plugin.setResetRunning(false);
            return RebuildError.NOT_END_WORLD;
        }

        plugin.logDebug("Empty check.");
        plugin.logDebug("# Players: " + Integer.toString(world.getPlayers().size()));
        // Only an empty End is reset; with any player present the method goes straight to the
        // HAS_PLAYERS return at the end.
        if (world.getPlayers().isEmpty()) {

            plugin.logDebug("The end (" + world.getName() + ") is alone.");

            // Autosave is off while chunks are wiped and is restored after the chunks are
            // unloaded, or when an exception ends the reset.
            boolean oldAutoSave = world.isAutoSave();

            world.setAutoSave(false);

            plugin.logDebug("Reset started.");
            sender.sendMessage(ChatColor.AQUA + "Starting reset with " + dragonAmount + " dragon(s).");

            sender.sendMessage(ChatColor.AQUA + "Clearing and Regenerating chunks...");

            plugin.getServer().broadcastMessage(ChatColor.RED + "");
            plugin.getServer().broadcastMessage(ChatColor.RED + "* The End is being reset. *");
            plugin.getServer().broadcastMessage(ChatColor.RED + "* Any attempts to access to that world will teleport to spawn! * ");

            boolean failedToRegen = false;
            boolean regenResut = false;

            plugin.logDebug("Main Loop");
            // Each chunk is loaded if needed, stripped of its entities, then regenerated. A
            // failure on one chunk sets failedToRegen and the loop moves on, except in the general
            // Exception case, which ends the whole reset.
            for (int x = -CHUNKS_TO_CHECK; x <= CHUNKS_TO_CHECK; x++) {
                for (int z = -CHUNKS_TO_CHECK; z <= CHUNKS_TO_CHECK; z++) {
                    if (!world.isChunkLoaded(x, z)) {

                        world.loadChunk(x, z);
                    }

                    // The entity array is copied into a list before removal, so the loop walks a
                    // fixed snapshot of the chunk's entities.
                    List<Entity> theEntities = new ArrayList<Entity>(Arrays.asList(world.getChunkAt(x, z).getEntities()));

                    if (!theEntities.isEmpty()) {
                        for (Entity currentEntity : theEntities) {
                            if (currentEntity != null) {
                                currentEntity.remove();
                            }
                        }
                    }

                    theEntities.clear();

                    try {
                        if (!world.isChunkLoaded(x, z)) {

                            world.loadChunk(x, z);
                        }

                        regenResut = world.regenerateChunk(x, z);

                    } catch (NullPointerException npe) {

                        // An NPE only counts as a failed chunk, and the loop goes on with the next
                        // chunk.
                        plugin.logWarning("NPE when regenerating chunk @ " + x + ", " + z + "! Is chunk loaded?");
                        regenResut = false;
                        plugin.setResetRunning(false);

                    } catch (Exception e) {

                        plugin.logWarning("Unhandled exception during reset.");
                        e.printStackTrace();
                        regenResut = false;
                        world.setAutoSave(oldAutoSave);
                        plugin.setResetRunning(false);
                        
                        // Autosave and the running flag are restored just above because this
                        // return skips the dragon, unload and restore steps after the loop. The
                        // finally block still runs first and logs this chunk.
                        return RebuildError.FAIL;

                    } finally {

                        // Runs on the success, NPE and general-exception paths alike. A false or
                        // thrown regeneration is therefore logged once and makes the final result
                        // REGENERATE_FAIL.
                        if (!regenResut) {
                            plugin.logWarning("Could not regenerate chunk @ " + x + ", " + z + "!");
                            failedToRegen = true;
                        }
                    }

                }
            }

            plugin.logDebug("Dragon spawn");
            // Extra dragons start at i = 2, so dragonAmount - 1 are spawned above block 0,0 at
            // height 80 + 5i; for 3 dragons that gives y = 90 and y = 95. Chunk 0,0 is loaded
            // first so the spawn location lies in a loaded chunk.
            if (dragonAmount > 1) {
                sender.sendMessage(ChatColor.AQUA + "Spawning additional dragons...");
                if (!world.isChunkLoaded(0, 0)) {

                    world.loadChunk(0, 0);
                }

                for (int i = 2; i <= dragonAmount; i++) {
                    world.spawnEntity(new Location(world, 0, (80 + (i * 5)), 0), EntityType.ENDER_DRAGON);
                }

                sender.sendMessage(ChatColor.AQUA + "Spawned "+ Long.toString(dragonAmount) + " dragons.");

            } else {
                sender.sendMessage(ChatColor.AQUA + "Spawned one dragon.");
            }

            plugin.logDebug("Unloading chunks");

            // Every loaded chunk of the world gets an unload request, not just the 729 reset ones.
            // The array is copied into a list before the loop.
            List<Chunk> loadedChunks = new ArrayList<Chunk>(Arrays.asList(world.getLoadedChunks()));

            for (Chunk c : loadedChunks) {
                if (c.isLoaded() && c != null) {
                    world.unloadChunkRequest(c.getX(), c.getZ(), true);
                }
            }

            loadedChunks.clear();

            plugin.logDebug("Restore");
            // Autosave goes back to its value from before the reset only after the unload requests
            // have been made.
            world.setAutoSave(oldAutoSave);

            plugin.logDebug("Final messages");
            plugin.getServer().broadcastMessage(ChatColor.GREEN + "* The End has been reset! You can access it again. *");

            plugin.setResetRunning(false);

            // Chunk failures don't stop the reset, so players still see the success broadcast
            // above while the sender gets REGENERATE_FAIL.
            if (!failedToRegen) {
                return RebuildError.OK;

            } else {
                return RebuildError.REGENERATE_FAIL;
            }
        }

        plugin.setResetRunning(false);
        return RebuildError.HAS_PLAYERS;        
    }
}
