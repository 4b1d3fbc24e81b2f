// Stand-in for Bukkit's CommandExecutor, written for BBTE's stand-in server.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
