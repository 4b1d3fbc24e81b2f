// Stand-in for Bukkit's Event, written for BBTE's stand-in server.
package org.bukkit.event;

public abstract class Event {
}
