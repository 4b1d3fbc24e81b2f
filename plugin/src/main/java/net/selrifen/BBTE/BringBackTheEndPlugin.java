/*
 * Regenerates the central chunks of End worlds and keeps a persisted queue of worlds waiting for
 * that reset. onEnable builds the command executor, the event listener and two scheduled
 * runnables, then reads config.yml in loadPreferences and acts on it in applyPreferences. The
 * queue maps world UUIDs to a pending flag, which the reset thread reads before calling
 * resetTheEndForWorld and clears through disableWorldInResetQueue. The resetRunning flag lets only
 * one reset run at a time. Intervals are stored as seconds in config.yml and as ticks in memory,
 * twenty ticks per second.
 */
package net.selrifen.BBTE;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class BringBackTheEndPlugin extends JavaPlugin
{
    /**
     * Runnable given to the scheduler by enableRepeatingScheduler, enableDelayedTask and
     * enableResetTask; the same instance is reused each time it is scheduled.
     */
    private BringBackTheEndResetThread bringBackTheEndResetThread;
    private BringBackTheEndEventMonitor bringBackTheEndEventMonitor;
    private BringBackTheEndCommandExecutor bringBackTheEndCommandExecutor;
    /**
     * Scheduled only by enableLeaveMonitorTask, which runs it once after interval ticks.
     */
    private BringBackTheEndPlayerLeaveThread bringBackTheEndPlayerLeaveThread;
    
    private BukkitScheduler scheduler;
    /**
     * Read in applyPreferences: when false, pending queue entries are not scheduled at startup.
     */
    private boolean autoReset;
    /**
     * Reset delay in ticks; config.yml holds seconds, so 60 there becomes 1200 here.
     */
    private long interval;
    /**
     * Total number of dragons wanted after a reset; verifyPreferences raises values below 1 to 1.
     */
    private long dragonAmount;
    private boolean resetAfterAllPlayersLeave;
    
    /**
     * Set once resetTheEndForWorld gets past its BUSY check and cleared on each of its later
     * returns; a second call made in the meantime gets BUSY.
     */
    private boolean resetRunning;
    
    /**
     * World UUID to pending flag: true means the world still waits for a reset, and false keeps
     * the entry but marks it done. The queue is saved under RESETQUEUE after each change.
     */
    private Map<UUID, Boolean> resetQueue = new HashMap();
    
    private Logger log;
    
    /**
     * Half-width of the square of chunks checked and regenerated around chunk 0,0: with 12, x and
     * z run from -12 to 12, so 25 by 25 = 625 chunks.
     */
    private static int CHUNKSTOCHECK    = 12;
    
    public BringBackTheEndEventMonitor getEventMonitor()
    {
        return this.bringBackTheEndEventMonitor;
    }
    
    /**
     * @return the resetQueue
     */
    public Map<UUID, Boolean> getResetQueue()
    {
        return resetQueue;
    }
    
    /**
     * @return the resetAfterAllPlayersLeave
     */
    public boolean getResetAfterAllPlayersLeave()
    {
        return resetAfterAllPlayersLeave;
    }
    
    /**
     * @param resetAfterAllPlayersLeave the resetAfterAllPlayersLeave to set
     */
    public void setResetAfterAllPlayersLeave(boolean resetAfterAllPlayersLeave)
    {
        this.resetAfterAllPlayersLeave = resetAfterAllPlayersLeave;
    }
    
    /**
     * @return the autoReset
     */
    public boolean getAutoReset()
    {
        return autoReset;
    }
    
    /**
     * @param autoReset the autoReset to set
     */
    public void setAutoReset(boolean autoReset)
    {
        this.autoReset = autoReset;
    }
    
    /**
     * @return the interval (in ticks)
     */
    public long getInterval()
    {
        return interval;
    }
    
    /**
     * @param interval the interval (in ticks) to set
     */
    public void setInterval(Long interval)
    {
        this.interval = interval;
    }
    
    /**
     * @return the dragonAmount
     */
    public long getDragonAmount()
    {
        return dragonAmount;
    }
    
    /**
     * @param dragonAmount the dragonAmount to set
     */
    public void setDragonAmount(Long dragonAmount)
    {
        this.dragonAmount = dragonAmount;
    }
    
    /**
     * @return the scheduler
     */
    public BukkitScheduler getScheduler()
    {
        return scheduler;
    }
    
    /**
     * Counts End worlds that hold at least one player, not the players themselves: two players in
     * one End world give 1.
     */
    public int getCountOfEndWorldsWithPlayers()
    {
        int returnValue = 0;
        
        for(World currentWorld : this.getServer().getWorlds())
        {
            if(currentWorld.getEnvironment() == World.Environment.THE_END)
            {
                if(!currentWorld.getPlayers().isEmpty())
                {
                    ++returnValue;
                }
            }
        }
        
        return returnValue;
    }
    
    /**
     * True when the world holds no players; resetTheEndForWorld refuses to reset any other world.
     */
    public boolean isWorldAlone(World world)
    {
        return world.getPlayers().isEmpty();
    }
    
    /**
     * Sends the message to every player in every End-environment world and skips all other worlds.
     */
    public void sendMessageToPlayersInTheEnd(String message)
    {
        for(World currentWorld : this.getServer().getWorlds())
        {
            if(currentWorld.getEnvironment() == World.Environment.THE_END)
            {
                if(!currentWorld.getPlayers().isEmpty())
                {
                    for(Player currentPlayer : currentWorld.getPlayers())
                    {
                        currentPlayer.sendMessage(message);
                    }
                }
            }
        }
    }
    
    @Override
    public void onEnable()
    {
        this.log = this.getLogger();
        PluginDescriptionFile pluginDescription = getDescription();        
        
        log.info("v" + pluginDescription.getVersion() + " has been loaded.");
        log.info("Developed by sample-dev (dev@mail.example)");
        
        // Creates config.yml from the bundled defaults only when the data folder has no such file.
        if(!(new File(this.getDataFolder(),"config.yml")).exists())
        {
            logEvent("The configuration file was not found. Will load the defauls.");
            
            this.saveDefaultConfig();
        }
        
        //LOAD COMMAND EXECUTOR
        
        this.bringBackTheEndCommandExecutor = new BringBackTheEndCommandExecutor(this);
        // Relies on resetend being declared in the plugin description, because getCommand returns
        // null for an undeclared command.
        this.getCommand("resetend").setExecutor(bringBackTheEndCommandExecutor);
        
        //LOAD MONITOR EVENTS OBJECT
        
        this.bringBackTheEndEventMonitor = new BringBackTheEndEventMonitor(this);
        this.getServer().getPluginManager().registerEvents(this.bringBackTheEndEventMonitor, this);
        
        //LOAD EXECUTION THREADS AND OBJECTS
        
        this.scheduler                      = this.getServer().getScheduler();
        this.bringBackTheEndResetThread     = new BringBackTheEndResetThread(this);
        this.bringBackTheEndPlayerLeaveThread = new BringBackTheEndPlayerLeaveThread(this);
        this.resetRunning                   = false;
        
        //SOME OBJECTS MIGHT DEPEND ON THE PREVIOUS ONES, SO KEEP THIS FOR THE END
        
        this.loadPreferences();
        // loadPreferences has filled the fields and the queue by now, so applyPreferences can
        // decide whether to schedule a reset.
        this.applyPreferences();
    }
    
    /**
     * Cancels every task of this plugin. Only when autoReset is on does it prune queue entries
     * whose world is not loaded and schedule one delayed reset if any remaining entry is true. At
     * startup this lets a queue saved before a restart carry on.
     */
    public void applyPreferences()
    {
        //We (re)load the pending resets
        //Let's first make sure we don't monitor any teleports during this
        
        this.getEventMonitor().setMonitorTeleports(false);
        // Also stops a pending leave-monitor task, since cancelTasks drops every task this plugin
        // owns.
        this.cancelPluginTasks();
        
        if(this.autoReset)
        {
            boolean pendingResets = false;
        
            logEvent("Verifying World reset queue...");
        
            if(!resetQueue.isEmpty())
            {
                //And now we actually load all the reset worlds
                
                Iterator<UUID>  iterator    = resetQueue.keySet().iterator();
                UUID            currentUID  = null;
                
                while(iterator.hasNext())
                {                
                    currentUID = iterator.next();
                
                    if(this.getServer().getWorld(currentUID) != null)
                    {                  
                        // Entries set to false stay in the queue but do not count as pending.
                        if(resetQueue.get(currentUID))
                        {
                            logEvent("Pending reset for: " + this.getServer().getWorld(currentUID).getName());
                            pendingResets = true;
                        }
                    }
                    else
                    {
                        //World seems no longer available on the server, remove it
                    
                        logEvent("Could not find world with UUID " + currentUID.toString() + ". Removing.");
                        iterator.remove();
                        // The config is rewritten after each removal, so three missing worlds mean
                        // three saves.
                        this.saveUUIDPreference();
                    }
                }
            }
        
            if(pendingResets)
            {
                //Schedule thread
            
                logEvent("Found pending resets. Scheduling task.");
            
                // enableDelayedTask cancels tasks again and runs the reset thread once after
                // interval ticks; that thread reschedules itself if work remains.
                this.enableDelayedTask();
            }
            else
            {
                //No worlds to reset, do nothing and wait for commands
            
                logEvent("Did not find any pending resets.");
            }
        }
        else
        {
            logEvent("The plugin's auto reset functionality is disabled.");
        }
    }
    
    @Override
    public void onDisable()
    {
        // Stops scheduled resets so that no task runs after the plugin is unloaded.
        this.scheduler.cancelTasks(this);
        log.info("Plugin BringBackTheEnd has been unloaded.");
    }
    
    /**
     * Loads each chunk of the 25 by 25 square in turn and, after each load, scans every entity of
     * the world rather than only that chunk, returning true at the first ender dragon. On a hit it
     * turns spawn-keeping back on before returning. Chunks loaded here stay loaded, and the caller
     * unloads them.
     */
    private boolean hasDragon(World currentWorld, CommandSender sender)
    {
        for(int x = -CHUNKSTOCHECK; x <= CHUNKSTOCHECK; ++x) 
        {
            for(int z = -CHUNKSTOCHECK; z <= CHUNKSTOCHECK; ++z) 
            {
                currentWorld.loadChunk(x, z);
            
                for(Entity currentEntity : currentWorld.getEntities())
                {
                    if(currentEntity.getType() == EntityType.ENDER_DRAGON)
                    {
                        sender.sendMessage(ChatColor.RED + "At least one dragon is still alive on: " + currentWorld.getName());
                        currentWorld.setKeepSpawnInMemory(true);
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Marks the world pending, overwriting any existing entry, and saves the whole queue.
     */
    public void enableWorldInResetQueue(UUID worldUID)
    {
        this.resetQueue.put(worldUID, true);
        this.saveUUIDPreference();
    }
    
    /**
     * Keeps the entry but clears its pending flag, so the reset thread counts it as done.
     */
    public void disableWorldInResetQueue(UUID worldUID)
    {
        this.resetQueue.put(worldUID, false);
        this.saveUUIDPreference();
    }
    
    /**
     * Works in a fixed order: busy and environment checks, the player check, autosave and
     * spawn-keeping off, unloading every chunk, the dragon check, regeneration of the 625-chunk
     * square, extra dragons and a final unload. Progress goes to sender, broadcasts go to
     * everyone, and the returned value names the check that stopped the reset. With ignoreDragon
     * true, a living dragon does not stop it.
     */
    public Enum<BringBackTheEndRebuildErrors> resetTheEndForWorld(World currentWorld, CommandSender sender, boolean ignoreDragon)
    {
        if(resetRunning)
        {
            return BringBackTheEndRebuildErrors.BUSY;
        }
        
        // Set before the validity checks, so each early return below must clear it again or every
        // later call would get BUSY.
        resetRunning = true;
        
        //Make sure we are resetting a valid world
        
        if(currentWorld.getEnvironment() != World.Environment.THE_END)
        {
            resetRunning = false;
            return BringBackTheEndRebuildErrors.NOT_END_WORLD;
        }
        
        //Make sure this world doesn't have players in it
        
        if(!this.isWorldAlone(currentWorld))
        {
            sender.sendMessage(ChatColor.YELLOW + "World " + currentWorld.getName() + " still has players in it.");
            sender.sendMessage(ChatColor.WHITE + "Skipped.");
            
            resetRunning = false;
            return BringBackTheEndRebuildErrors.HAS_PLAYERS;
        }
        else
        {
            sender.sendMessage(ChatColor.GREEN + "World " + currentWorld.getName() + " is alone.");
        }
        
        //Make sure this world has no auto-save
        
        boolean oldAutoSave = currentWorld.isAutoSave();
        // Autosave stays off while chunks are unloaded and regenerated. oldAutoSave is put back on
        // every path that returns from here.
        currentWorld.setAutoSave(false);
        
        //Ok then, now let's unload every chunk, spawn included
        
        if(currentWorld.getKeepSpawnInMemory())
        {
            // Turned off so the spawn chunks unload with the rest; every path past this point ends
            // with spawn-keeping set back to true, the HAS_DRAGON path through hasDragon.
            currentWorld.setKeepSpawnInMemory(false);
            sender.sendMessage(ChatColor.YELLOW + "Unloaded spawn from memory for world: " + currentWorld.getName());
        }
        
        if(currentWorld.getLoadedChunks().length != 0)
        {
            for(Chunk loadedChunk : currentWorld.getLoadedChunks())
            {
                // unload(true) asks for each chunk to be saved as it is unloaded, even though
                // autosave is off.
                loadedChunk.unload(true);
            }
        }
        
        sender.sendMessage(ChatColor.YELLOW + "Chunks unloaded!");
        sender.sendMessage(ChatColor.WHITE + "Looking for dragon life in world " + currentWorld.getName() + "...");
        
        //Let's check if the dragon is still alive
        
        if(this.hasDragon(currentWorld, sender))
        {
            if(ignoreDragon)
            {
                //Warn user; the dragon is removed with the other entities below
                sender.sendMessage(ChatColor.WHITE + "Will kill dragon(s).");
            }
            else
            {
                //Unload the chunks again and skip this world
                
                for(Chunk loadedChunk : currentWorld.getLoadedChunks())
                {
                    // Unloads the chunks that hasDragon loaded before the world is handed back
                    // unchanged.
                    loadedChunk.unload(true);
                }

                sender.sendMessage(ChatColor.WHITE + "World skipped.");

                currentWorld.setAutoSave(oldAutoSave);
                resetRunning = false;
                return BringBackTheEndRebuildErrors.HAS_DRAGON;
            }
        }
        else
        {
            sender.sendMessage(ChatColor.GREEN + "No dragon was found!");
        }
        
        sender.sendMessage(ChatColor.AQUA + "Clearing and Regenerating chunks...");
        
        getServer().broadcastMessage(ChatColor.RED + "The End is being reset (" + currentWorld.getName() + ").");
        getServer().broadcastMessage(ChatColor.RED + "Any attempts to access to that world will teleport to spawn!");
        
        // Turns on the event monitor's teleport handling for the length of the regeneration, as
        // the broadcast above announces; each return below turns it off again.
        bringBackTheEndEventMonitor.setMonitorTeleports(true);
        
        boolean failedToRegen = false; 
        boolean regenResut = false;
        
        for(int x = -CHUNKSTOCHECK; x <= CHUNKSTOCHECK; ++x) 
        {        
            for(int z = -CHUNKSTOCHECK; z <= CHUNKSTOCHECK; ++z) 
            {
                //Remove all entities first
                
                for(Entity currentEntity : currentWorld.getEntities())
                {
                    currentEntity.remove();
                }
                
                try
                {
                    // regenerateChunk reports failure by returning false; a thrown error instead
                    // ends the reset at once in the catch below.
                    regenResut = currentWorld.regenerateChunk(x, z);
                }
                catch (Throwable e)
                {
                    sender.sendMessage(ChatColor.RED + "Could not regenerate chunk @ " + x + ", " + z + " of " + currentWorld.getName() + "!");
                    logEvent("Null pointer error when attempting rebuild.");
                    sender.sendMessage(ChatColor.RED + "Could not recover from the error. Will allow access to world but may be inconsistent. Check the logs.");

                    // Undoes the temporary state in the same way as the normal end: teleport
                    // handling off, autosave restored, spawn kept in memory and the busy flag
                    // cleared.
                    bringBackTheEndEventMonitor.setMonitorTeleports(false);

                    currentWorld.setAutoSave(oldAutoSave);
                    currentWorld.setKeepSpawnInMemory(true);
                    resetRunning = false;
                    return BringBackTheEndRebuildErrors.REGENERATE_FAIL;
                }
                
                // A false result does not stop the current column; the remaining z chunks for this
                // x are still regenerated before the check below.
                if(!regenResut)
                {
                    //Something went wrong!
                    sender.sendMessage(ChatColor.RED + "Could not regenerate chunk @ " + x + ", " + z + " of " + currentWorld.getName() + "!");
                    failedToRegen = true;
                }
                
                // refreshChunk resends the regenerated chunk to clients, then unloadChunk with
                // save true writes it out before the next chunk is processed.
                currentWorld.refreshChunk(x, z);
                currentWorld.unloadChunk(x, z, true);
            }
            
            // Checked once per x column: a failure at x = -12, z = 0 still lets z = 1 to 12 run,
            // then REGENERATE_FAIL is returned.
            if(failedToRegen)
            {
                bringBackTheEndEventMonitor.setMonitorTeleports(false);
                
                currentWorld.setAutoSave(oldAutoSave);
                currentWorld.setKeepSpawnInMemory(true);
                resetRunning = false;
                return BringBackTheEndRebuildErrors.REGENERATE_FAIL;
            }
        }

        //Spawn more dragons, if needed
        
        if(dragonAmount > 1)
        {
            sender.sendMessage(ChatColor.AQUA + "Spawning additional dragons...");
            
            // Chunk 0,0 is loaded so that spawns at x and z from 2 up to dragonAmount land in a
            // loaded chunk; those positions stay inside chunk 0,0 while dragonAmount is at most
            // 15.
            currentWorld.loadChunk(0, 0);
            
            // Starts at 2, so dragonAmount - 1 dragons are added: with 3, one goes to (2,100,2)
            // and one to (3,100,3), while the message below reports 3.
            for (int i = 2; i <= dragonAmount; i++)
            {
                currentWorld.spawnCreature(new Location(currentWorld, 0 + i, 100, 0 + i), (EntityType.ENDER_DRAGON));
            }
            
            currentWorld.unloadChunk(0, 0);
            
            sender.sendMessage(ChatColor.AQUA + "Spawned " + Long.toString(dragonAmount) + " dragons.");
        }
        
        //Finally, unload all chunks again
        
        sender.sendMessage(ChatColor.AQUA + "Chunks marked for unloading.");            
        
        // Unloads whatever the dragon spawning or earlier steps left loaded before autosave is
        // restored.
        for(Chunk loadedChunk : currentWorld.getLoadedChunks())
        {
            loadedChunk.unload(true);
        }
        
        // Restored only after every chunk is unloaded, so the world's own saving stays off
        // throughout regeneration.
        currentWorld.setAutoSave(oldAutoSave);
        currentWorld.setKeepSpawnInMemory(true);
        
        sender.sendMessage(ChatColor.GREEN + "Done with world " + currentWorld.getName() + ".");
        getServer().broadcastMessage(ChatColor.RED + "The End (" + currentWorld.getName() + ") has been reset!");
        getServer().broadcastMessage(ChatColor.RED + "You may now access it again.");
        
        bringBackTheEndEventMonitor.setMonitorTeleports(false);
        
        resetRunning = false;
        return BringBackTheEndRebuildErrors.OK;
    }
    
    /**
     * Fills the fields from the defaults bundled with config.yml rather than from the file itself,
     * cancels tasks, empties the reset queue and validates; config.yml is written only if
     * verifyPreferences finds a bad value.
     */
    public void loadDefaultPreferences()
    {
        //Stop any pending tasks
        
        this.cancelPluginTasks();
        
        this.autoReset                  = this.getConfig().getDefaults().getBoolean(BringBackTheEndPreferences.AUTORESET);
        // The default interval in seconds times 20 gives ticks: 60 becomes 1200.
        this.interval                   = (this.getConfig().getDefaults().getLong(BringBackTheEndPreferences.INTERVAL)) * 20;
        this.dragonAmount               = this.getConfig().getDefaults().getLong(BringBackTheEndPreferences.DRAGONAMOUNT);
        this.resetAfterAllPlayersLeave  = this.getConfig().getDefaults().getBoolean(BringBackTheEndPreferences.RESETAFTERALLPLAYERSLEAVE);
        
        //Clear our reset queue
        
        resetQueue.clear();
        
        verifyPreferences();
    }
    
    /**
     * Clamps values below 1: dragonAmount becomes 1 and interval becomes 1200 ticks, which is 60
     * seconds. Each correction calls saveConfig and then reloadConfig.
     */
    public void verifyPreferences()
    {
        /*
         * Now let's make sure that the data is consistent and tweak damaged config, if needed
         */
        
        if(dragonAmount < 1)
        {
            logEvent("Invalid 'dragonAmount' found on configuration. Reverting to '1'");
            
            dragonAmount = 1;
            
            this.saveConfig();
            this.reloadConfig();
        }
        
        if(interval  < 1)
        {
            logEvent("Invalid 'interval' found on configuration. Reverting to '60'");
            
            interval = 20 * 60;
            // The field holds ticks and config.yml holds seconds.
            this.getConfig().set(BringBackTheEndPreferences.INTERVAL, interval / 20);
            
            this.saveConfig();
            this.reloadConfig();
        }
    }
    
    /**
     * Reloads config.yml from disk, cancels tasks, reads the four settings and merges the saved
     * queue into resetQueue before validating. Entries already in resetQueue are kept, and saved
     * entries with the same UUID replace their values.
     */
    public void loadPreferences()
    {
        //Load general preferences
        
        this.reloadConfig();
        
        //Stop any pending tasks
        
        this.cancelPluginTasks();
        
        this.autoReset                  = this.getConfig().getBoolean(BringBackTheEndPreferences.AUTORESET);
        this.interval                   = (this.getConfig().getLong(BringBackTheEndPreferences.INTERVAL)) * 20;
        this.dragonAmount               = this.getConfig().getLong(BringBackTheEndPreferences.DRAGONAMOUNT);
        this.resetAfterAllPlayersLeave  = this.getConfig().getBoolean(BringBackTheEndPreferences.RESETAFTERALLPLAYERSLEAVE);
        
        //Load our reset queue
                
        Map<String, Object> tempMap;
        
        try
        {
            // getConfigurationSection returns null when the section is absent, and the exception
            // this causes is caught below to fall back to an empty map.
            tempMap = this.getConfig().getConfigurationSection(BringBackTheEndPreferences.RESETQUEUE).getValues(true);
        }
        catch(Throwable e)
        {
            tempMap = new HashMap();
        }
        
        if(!tempMap.isEmpty())
        {
            for(String currentKey : tempMap.keySet())
            {
                // Each key must parse as a UUID; a value loads as true only when its text is true,
                // ignoring case, so any other value loads as false.
                this.resetQueue.put(UUID.fromString(currentKey), Boolean.parseBoolean(tempMap.get(currentKey).toString()));
            }
        }
        
        verifyPreferences();
    }
    
    /**
     * createSection replaces the whole queue section with the current map, so entries removed from
     * resetQueue also disappear from the file.
     */
    private void saveUUIDPreference()
    {
        this.getConfig().createSection(BringBackTheEndPreferences.RESETQUEUE, resetQueue);
        this.saveConfig();
    }
    
    /**
     * Writes every setting plus the queue in one save; interval is divided by 20 to store seconds,
     * so 1200 ticks is written as 60.
     */
    public void savePreferences()
    {
        this.getConfig().set(BringBackTheEndPreferences.AUTORESET, autoReset);
        this.getConfig().set(BringBackTheEndPreferences.DRAGONAMOUNT, dragonAmount);
        this.getConfig().set(BringBackTheEndPreferences.INTERVAL, interval / 20);
        this.getConfig().set(BringBackTheEndPreferences.RESETAFTERALLPLAYERSLEAVE, resetAfterAllPlayersLeave);
        this.getConfig().createSection(BringBackTheEndPreferences.RESETQUEUE, resetQueue);
        this.saveConfig();
    }
    
    /**
     * Runs the reset thread off the main thread, first after interval ticks and then every
     * interval ticks, until cancelPluginTasks is called.
     */
    public void enableRepeatingScheduler()
    {
        cancelPluginTasks();
        
        this.scheduler.scheduleAsyncRepeatingTask(this, bringBackTheEndResetThread, interval, interval);
    }
    
    /**
     * Runs the reset thread once after interval ticks, after dropping any earlier task.
     */
    public void enableDelayedTask()
    {
        cancelPluginTasks();
        
        this.scheduler.scheduleAsyncDelayedTask(this, bringBackTheEndResetThread, interval);
    }
    
    /**
     * Unlike the other scheduling methods it does not cancel existing tasks, so it can run
     * alongside a pending reset.
     */
    public void enableLeaveMonitorTask()
    {
        this.scheduler.scheduleAsyncDelayedTask(this, bringBackTheEndPlayerLeaveThread, interval);
    }
    
    /**
     * Runs the reset thread once on the next tick, replacing any scheduled task.
     */
    public void enableResetTask()
    {
        cancelPluginTasks();
        
        this.scheduler.scheduleAsyncDelayedTask(this, bringBackTheEndResetThread, 1L);
    }
    
    /**
     * Cancels every task this plugin owns, both reset and leave-monitor tasks.
     */
    public void cancelPluginTasks()
    {
        this.scheduler.cancelTasks(this);
    }
    
    public void logEvent(String eventInformation)
    {
        this.log.info(eventInformation);
    }
}
