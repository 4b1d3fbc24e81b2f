// Stand-in for Bukkit's Player, written for BBTE's stand-in server: a player who sends and gets
// messages, has every permission when op, and fires the host's events as it moves.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;

public class Player extends Entity implements CommandSender {
    private final Server server;
    private final String name;
    private final boolean op;

    public Player(Server server, String name, World world, boolean op) {
        super(world, EntityType.PLAYER);
        this.server = server;
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return op;
    }

    public void sendMessage(String message) {
        server.print("[to " + name + "] " + message);
    }

    public boolean teleport(Location location) {
        return teleport(location, TeleportCause.PLUGIN);
    }

    /** Host side: a teleport for the given cause; false when a listener cancelled it. */
    public boolean teleport(Location location, TeleportCause cause) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, location, cause);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        moveTo(location.getWorld());
        return true;
    }

    /** Host side: the player is now in that world, and a change of world is announced. */
    public void moveTo(World destination) {
        World from = world;
        world = destination;
        if (from != destination) {
            server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
        }
    }

    public void kickPlayer(String message) {
        server.removePlayer(this);
        server.print(name + " was kicked: " + message);
    }
}
