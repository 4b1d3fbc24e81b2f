// Stand-in for Bukkit's PlayerQuitEvent, written for BBTE's stand-in server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
