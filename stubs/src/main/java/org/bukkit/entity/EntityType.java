// Stand-in for Bukkit's EntityType, written for BBTE's stand-in server.
package org.bukkit.entity;

public enum EntityType {
    ENDER_DRAGON, PLAYER
}
