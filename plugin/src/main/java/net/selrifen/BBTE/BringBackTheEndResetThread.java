/*
 * Runs one pass over the reset queue as a scheduler task, resetting each pending End world with
 * the console as message target. It counts the entries it treats as finished. When that count
 * matches the queue size it cancels the plugin's tasks; otherwise it switches to a repeating task
 * every interval ticks.
 */
package net.selrifen.BBTE;

import java.util.UUID;

import org.bukkit.World;

class BringBackTheEndResetThread extends Thread
{
    private BringBackTheEndPlugin plugin;
    
    public BringBackTheEndResetThread(BringBackTheEndPlugin plugin)
    {
        this.plugin = plugin;
    }
    
    @Override
    public void run()
    {
        int okCount = 0; 
        
        // disableWorldInResetQueue only replaces values of existing keys, which is not a
        // structural HashMap change, so iterating the key set goes on.
        for(UUID current : this.plugin.getResetQueue().keySet())
        {
            World currentWorld = this.plugin.getServer().getWorld(current);
            
            if(currentWorld == null)
            {
                this.plugin.logEvent("Invalid world found with UUID " + current.toString());
                // Missing worlds count as finished but stay in the queue; applyPreferences is
                // where they are removed.
                ++okCount;
                continue;
            }
            
            // The reset is called with ignoreDragon false, so a living dragon yields HAS_DRAGON
            // rather than a forced reset.
            if(this.plugin.getResetQueue().get(current))
            {
                //This world needs a reset, let's do it
                
                Enum<BringBackTheEndRebuildErrors> rebuildError = this.plugin.resetTheEndForWorld(currentWorld, this.plugin.getServer().getConsoleSender(), false);

                if(rebuildError == BringBackTheEndRebuildErrors.OK)
                {
                    this.plugin.logEvent("World " + currentWorld.getName() + " done.");
                    
                    ++okCount;
                    this.plugin.disableWorldInResetQueue(current);
                }
                else if(rebuildError == BringBackTheEndRebuildErrors.NOT_END_WORLD)
                {
                    // Not counted, so the entry stays pending.
                    continue;
                }
                else if(rebuildError == BringBackTheEndRebuildErrors.HAS_DRAGON)
                {
                    this.plugin.logEvent("The world '" + currentWorld.getName() + "' has a dragon! Will remove it from queue.");
                    
                    // A world with a living dragon leaves the pending set instead of being
                    // retried.
                    ++okCount;
                    this.plugin.disableWorldInResetQueue(current);
                }
                else if(rebuildError == BringBackTheEndRebuildErrors.BUSY)
                {
                    // BUSY is not counted, so okCount falls short of the queue size and the
                    // repeating schedule below retries it.
                    this.plugin.logEvent("Failed to reset The End. There is an ongoing rebuild. Skipping world: '" + currentWorld.getName() + "'.");
                    this.plugin.logEvent("A current rebuild is ongoing. Will reschedule for reattempt in " + Long.toString(this.plugin.getInterval() / 20) + " seconds.");
                }
                else
                {
                    // HAS_PLAYERS and REGENERATE_FAIL are not counted either: a queue of three
                    // with one HAS_PLAYERS result ends with okCount 2, so a repeating task every
                    // interval ticks replaces the current one.
                    this.plugin.logEvent("Failed to reset The End. Error code: '" + rebuildError + "' on world: '" + currentWorld.getName() + "'.");
                    this.plugin.logEvent("Reattempting this world in " + Long.toString(this.plugin.getInterval() / 20) + " seconds.");
                }
            }
            else
            {
                ++okCount;
                continue;
            }
        }

        //Check if we still have worlds pending to reset. If so, schedule again. If no, end schedule.
        
        if(okCount == this.plugin.getResetQueue().size())
        {
            //All worlds done, let's end this
            this.plugin.cancelPluginTasks();
        }
        else
        {
            //We still have work to do, let's reschedule
            
            this.plugin.cancelPluginTasks();
            // The check runs once the whole queue has been visited, so skipped entries count too.
            this.plugin.enableRepeatingScheduler();
        }
    }
}
