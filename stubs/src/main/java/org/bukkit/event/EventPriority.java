// Stand-in for Bukkit's EventPriority, written for BBTE's stand-in server: handlers run in this
// order, MONITOR last.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
