// Stand-in for Bukkit's PlayerPortalEvent, written for BBTE's stand-in server.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerPortalEvent extends PlayerTeleportEvent {
    public PlayerPortalEvent(Player player, Location to) {
        super(player, to, TeleportCause.END_PORTAL);
    }
}
