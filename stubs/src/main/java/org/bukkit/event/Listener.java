// Stand-in for Bukkit's Listener, written for BBTE's stand-in server.
package org.bukkit.event;

public interface Listener {
}
