/*
 * Keeps players out of End-environment worlds while the plugin reports a reset running, and warns
 * players who enter an End while the plugin waits for it to empty. Command teleports and portal
 * trips into an End are cancelled and replaced by a teleport to the spawn of the server's first
 * world. World changes that have already happened are undone the same way, and logins or joins
 * into an End are refused or kicked. Each handler checks only the destination's environment, so
 * any End world is covered, not just the hooked one.
 */
package net.selrifen.BBTE;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/* Event monitor. Helps a lot with access to the End. */
public class WorldAccessEventMonitor implements Listener {
    BBTEPlugin plugin;
    
    WorldAccessEventMonitor(BBTEPlugin plugin) {
        this.plugin = plugin;
    }
    
    /*
     * Utility method that sends plugin's warning to the player.
     */
    private void sendWarningToPlayer(Player player) {
        
        // Sent when a player lands in an End while the plugin waits for it to empty: a fixed line
        // first, then the plugin's remaining-time text.
        player.sendMessage(ChatColor.YELLOW + "This world has a pending reset.");
        plugin.sendRemainingTimeToPlayer(false, player);
    }
    
    /**
     * HIGHEST priority runs after lower-priority listeners, so a teleport they already cancelled
     * is left alone below.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerTeleport(PlayerTeleportEvent event) {

        boolean isDestinationTheEnd = false;
        
        if (event.isCancelled())
            return;
        
        if (event.getTo() == null) {
            plugin.logDebug("Null pointer on 'event.getTo()'.");
            return;
        }
        
        if (event.getTo().getWorld() == null) {
            plugin.logDebug("Null pointer on 'event.getTo().getWorld()'.");
            return;
        }
        if (event.getPlayer() == null) {
            plugin.logDebug("Null pointer on 'event.getPlayer()'.");
            return;
        }

        if (event.getTo().getWorld().getEnvironment() == World.Environment.THE_END)
            isDestinationTheEnd = true;

        // Only command-caused teleports are intercepted here. Portal trips are handled by
        // onPlayerPortal, and arrivals by any route are caught by onPlayerChangedWorld.
        if (plugin.isResetRunning() && event.getCause() == PlayerTeleportEvent.TeleportCause.COMMAND
                && isDestinationTheEnd) {

            event.getPlayer().sendMessage(ChatColor.RED + "The End is resetting. Teleporting to spawn...");
            event.setCancelled(true);

            // The target is the spawn of getWorlds().get(0), the first world in the server's list.
            event.getPlayer().teleport(plugin.getServer().getWorlds().get(0).getSpawnLocation());
        }
        
    }
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerPortal(PlayerPortalEvent event) {

        boolean isDestinationTheEnd = false;
        
        if (event.isCancelled())
            return;
        
        if (event.getTo() == null) {
            plugin.logDebug("Null pointer on 'event.getTo()'.");
            return;
        }
        
        if (event.getTo().getWorld() == null) {
            plugin.logDebug("Null pointer on 'event.getTo().getWorld()'.");
            return;
        }
        if (event.getPlayer() == null) {
            plugin.logDebug("Null pointer on 'event.getPlayer()'.");
            return;
        }

        if (event.getTo().getWorld().getEnvironment() == World.Environment.THE_END)
            isDestinationTheEnd = true;

        // Unlike teleports, every portal trip into an End is blocked during a reset, whatever its
        // cause.
        if (plugin.isResetRunning() && isDestinationTheEnd) {

            event.getPlayer().sendMessage(ChatColor.RED + "The End is resetting. Teleporting to spawn...");        
            event.setCancelled(true);

            event.getPlayer().teleport(plugin.getServer().getWorlds().get(0).getSpawnLocation());
        }
    }
    
    /**
     * MONITOR runs last, and this event fires after the move, so nothing is cancelled. The player
     * is warned and, during a reset, sent straight back to spawn.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        
        boolean isDestinationTheEnd = false;
        
        if (event.getPlayer() == null) {
            plugin.logDebug("Null pointer on 'event.getPlayer()'.");
            return;
        }
        
        if (event.getPlayer().getWorld().getEnvironment() == World.Environment.THE_END)
            isDestinationTheEnd = true;
        
        if (plugin.isWaitingForEmptyWorld() && isDestinationTheEnd)
            sendWarningToPlayer(event.getPlayer());
        
        if (plugin.isResetRunning() && isDestinationTheEnd) {
            event.getPlayer().sendMessage(ChatColor.RED + "The End is resetting. Teleporting to spawn...");       
            event.getPlayer().teleport(plugin.getServer().getWorlds().get(0).getSpawnLocation());
        }
    }
    
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerLogin(PlayerLoginEvent event) {
        
        boolean isDestinationTheEnd = false;
        
        if (event.getPlayer() == null) {
            plugin.logDebug("Null pointer on 'event.getPlayer()'.");
            return;
        }
        
        // At login the player's world is the one they were saved in, so a player who logged out in
        // an End is refused while a reset runs.
        if (event.getPlayer().getWorld().getEnvironment() == World.Environment.THE_END)
            isDestinationTheEnd = true;

        if (plugin.isResetRunning() && isDestinationTheEnd) {
            // disallow refuses the login and shows the given message instead of letting the player
            // in.
            event.disallow(PlayerLoginEvent.Result.KICK_OTHER, "You are currently in The End, but it's being reset. Please try again later.");

            plugin.logInfo("Kicked player '" + event.getPlayer().getDisplayName() + "' for attempting to join during an end reset.");
        }
    }    
    
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {

        boolean isDestinationTheEnd = false;
        
        if (event.getPlayer() == null) {
            plugin.logDebug("Null pointer on 'event.getPlayer()'.");
            return;
        }
        
        if (event.getPlayer().getWorld().getEnvironment() == World.Environment.THE_END)
            isDestinationTheEnd = true;
        
        // Same warning as on a world change, for players whose saved location is in an End.
        if (plugin.isWaitingForEmptyWorld() && isDestinationTheEnd)
            sendWarningToPlayer(event.getPlayer());

        
        // If the join didn't get intercepted, then intercept and kick the player!
        
        if (plugin.isResetRunning() && isDestinationTheEnd) {
            event.getPlayer().kickPlayer("You are currently in The End, but it's being reset. Please try again later.");

            plugin.logInfo("Kicked player '" + event.getPlayer().getDisplayName() + "' for attempting to join during an end reset.");
        }
    }
}
