// Stand-in for Bukkit's Server, written for BBTE's stand-in server: it starts with the worlds
// "world" (NORMAL) and "world_the_end" (THE_END), holds the players, the plug-in manager and the
// scheduler, runs commands, and prints every message and log line through one output.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File directory;
    private final Consumer<String> output;
    private final List<World> worlds = new ArrayList<World>();
    private final List<Player> players = new ArrayList<Player>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            print(message);
        }

        public String getName() {
            return "CONSOLE";
        }

        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** Host side: a server whose plug-ins keep their data under the directory. */
    public Server(File directory, Consumer<String> output) {
        this.directory = directory;
        this.output = output;
        createWorld("world", World.Environment.NORMAL);
        createWorld("world_the_end", World.Environment.THE_END);
    }

    /** Host side. */
    public File getDirectory() {
        return directory;
    }

    /** Host side: a line on the console, its colour codes left out. */
    public void print(String line) {
        output.accept(ChatColor.stripColor(line));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public List<World> getWorlds() {
        return new ArrayList<World>(worlds);
    }

    public World getWorld(String name) {
        for (World world : worlds) {
            if (world.getName().equals(name)) {
                return world;
            }
        }
        return null;
    }

    public World getWorld(UUID uid) {
        for (World world : worlds) {
            if (world.getUID().equals(uid)) {
                return world;
            }
        }
        return null;
    }

    /** Host side: a new loaded world. */
    public World createWorld(String name, World.Environment environment) {
        World world = new World(this, name, environment);
        worlds.add(world);
        return world;
    }

    public boolean unloadWorld(World world, boolean save) {
        return world.getPlayers().isEmpty() && worlds.remove(world);
    }

    /** Host side. */
    public List<Player> getOnlinePlayers() {
        return new ArrayList<Player>(players);
    }

    /** Host side. */
    public Player getPlayer(String name) {
        for (Player player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** Host side. */
    public void addPlayer(Player player) {
        players.add(player);
    }

    /** Host side. */
    public void removePlayer(Player player) {
        players.remove(player);
    }

    public int broadcastMessage(String message) {
        print(message);
        for (Player player : getOnlinePlayers()) {
            player.sendMessage(message);
        }
        return players.size() + 1;
    }

    /** Host side: a command line, as typed, run for the sender by the enabled plug-in that declares it. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            for (Command command : plugin.getCommands()) {
                if (plugin.isEnabled() && command.isCalled(words[0])) {
                    try {
                        command.execute(sender, words[0], args);
                    } catch (Throwable e) {
                        sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        }
        sender.sendMessage("Unknown command: " + words[0]);
        return false;
    }

    /** Host side: every plug-in disabled, as at shutdown. */
    public void shutdown() {
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            pluginManager.disablePlugin(plugin);
        }
    }
}
