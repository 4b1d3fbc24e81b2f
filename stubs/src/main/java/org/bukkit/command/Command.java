// Stand-in for Bukkit's plug-in command, written for BBTE's stand-in server: a command that
// plugin.yml declares, with its aliases, usage and the executor that its plug-in sets.
package org.bukkit.command;

import java.util.List;

public class Command {
    private final String name;
    private final List<String> aliases;
    private final String usage;
    private CommandExecutor executor;

    public Command(String name, List<String> aliases, String usage) {
        this.name = name;
        this.aliases = aliases;
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Host side: whether a typed label names this command or one of its aliases. */
    public boolean isCalled(String label) {
        return name.equalsIgnoreCase(label) || aliases.stream().anyMatch(label::equalsIgnoreCase);
    }

    /** Host side: runs the executor; when it returns false the sender gets the usage. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (executor == null || !executor.onCommand(sender, this, label, args)) {
            for (String line : usage.split("\n")) {
                sender.sendMessage(line.replace("<command>", label));
            }
        }
    }
}
