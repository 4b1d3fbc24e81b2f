// Stand-in for Bukkit's CommandSender, written for BBTE's stand-in server.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);
}
