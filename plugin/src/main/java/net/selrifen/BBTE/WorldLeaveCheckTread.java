/*
 * Polls the hooked End world at a fixed tick rate while the plugin waits for it to empty, and
 * warns the players still inside. Once none remain, it clears the waiting state, stops this
 * monitor and asks the plugin to regenerate the End with the configured pending dragons.
 */
package net.selrifen.BBTE;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/* Empty-world monitor thread. */
public class WorldLeaveCheckTread implements Runnable {

    BBTEPlugin plugin;
    private long timesRun;
    private boolean messageShown;
    private long tickRate;

    WorldLeaveCheckTread(BBTEPlugin plugin, long tickRate) {
        this.plugin = plugin;
        this.tickRate = tickRate;
        messageShown = false;
        timesRun = 0;
    }

    public void resetThread() {
        messageShown = false;
        timesRun = 0;
    }

    /**
     * Monitors if all players have left the end.
     *
     */
    @Override
    public void run() {

        if (plugin.getConfiguration().isKickPlayersAfterTimeout()) {
            plugin.tpAndSendKickMessageToPlayers();           
        }
        
        // messageShown is set only when at least one player got the warning. It is cleared every
        // minute below, so the warning repeats.
        if (!messageShown) {
            for (Player currentPlayer : plugin.getHookedWorldAsWorld().getPlayers()) {

                currentPlayer.sendMessage(ChatColor.RED + "* This world will reset as soon as all players leave. *");
                currentPlayer.sendMessage(ChatColor.RED + "* Don't leave anything behind. *");
                messageShown = true;
            }
        }

        if (plugin.getHookedWorldAsWorld().getPlayers().isEmpty()) {
            timesRun = 0;

            plugin.logInfo("The End is now alone.");

            plugin.setWaitingForEmptyWorld(false);
            messageShown = false;

            plugin.stopMonitoringLeaves();

            plugin.regenerateTheEnd(plugin.getConfiguration().getPendingDragons());

        } else {
            timesRun++;

            // 20 / tickRate is the number of runs per second in integer division. With tickRate 5
            // that is 4, so this fires after 240 runs: 1200 ticks, one minute at 20 ticks per
            // second.
            if (timesRun == (60 * (20 / tickRate))) { // Don't log this every time. Once every minute instead.
                plugin.logDebug("Still waiting for players to leave.");

                messageShown = false;
                timesRun = 0;
            }
        }
    }
}
