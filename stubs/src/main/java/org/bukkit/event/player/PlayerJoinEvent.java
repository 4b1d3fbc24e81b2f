// Stand-in for Bukkit's PlayerJoinEvent, written for BBTE's stand-in server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player player) {
        super(player);
    }
}
