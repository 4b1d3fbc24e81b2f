// The stand-in server's console, written for BBTE: it loads the plug-in jars named on the
// command line (data under plugins/<name>/ in the current folder), enables them, ticks 20 times
// a second and reads lines from standard input: plug-in commands as typed at a server console,
// and the host lines below, which play what players and the game do.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {
    static final String HELP = "Host lines: join <player> <world> [op], quit <player>, tp <player> <world>, portal <player> <world>,"
            + " as <player> <command line>, kill <world>, load <world> <NORMAL|NETHER|THE_END>, worlds, stop."
            + " Any other line is a plug-in command, such as: resetend status";

    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        final Server server = new Server(new File("."), System.out::println);
        for (String jar : args) {
            JavaPlugin plugin = server.getPluginManager().loadPlugin(new File(jar));
            server.getPluginManager().enablePlugin(plugin);
        }
        server.print(HELP);
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "ticks");
            thread.setDaemon(true);
            return thread;
        });
        ticker.scheduleAtFixedRate(() -> {
            // Ticks and console lines both lock the server, so one never runs during the other,
            // much as a Bukkit server runs console commands on its main thread between ticks.
            synchronized (server) {
                server.getScheduler().tick();
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        Console console = new Console(server);
        String line;
        boolean running = true;
        while (running && (line = in.readLine()) != null) {
            synchronized (server) {
                try {
                    running = console.execute(line);
                } catch (RuntimeException e) {
                    server.print("Could not run that line: " + e);
                }
            }
        }
        synchronized (server) {
            ticker.shutdownNow();
            server.shutdown();
        }
        System.exit(0);
    }

    /** Runs one console line; false once the line was stop. */
    public boolean execute(String line) {
        String[] words = line.trim().split("\\s+", 3);
        String host = words[0].toLowerCase();
        if (words[0].isEmpty()) {
            return true;
        }
        if (host.equals("stop")) {
            return false;
        }
        if (host.equals("worlds")) {
            for (World world : server.getWorlds()) {
                StringBuilder names = new StringBuilder();
                for (Player player : world.getPlayers()) {
                    names.append(names.length() == 0 ? "" : ", ").append(player.getName());
                }
                server.print(world.getName() + " (" + world.getEnvironment() + "): players [" + names + "], living ender dragons "
                        + world.getAllEntities(EntityType.ENDER_DRAGON).size());
            }
        } else if (host.equals("join") && words.length == 3) {
            join(words[1], words[2]);
        } else if (host.equals("load") && words.length == 3) {
            World world = server.createWorld(words[1], World.Environment.valueOf(words[2].toUpperCase()));
            server.print("Loaded world " + world.getName() + " (" + world.getEnvironment() + ")");
            server.getPluginManager().callEvent(new WorldLoadEvent(world));
        } else if (host.equals("kill") && words.length == 2) {
            World world = world(words[1]);
            if (world != null && !world.killDragon()) {
                server.print("No living ender dragon in " + world.getName());
            }
        } else if (host.equals("quit") && words.length == 2 || host.matches("tp|portal|as") && words.length == 3) {
            Player player = server.getPlayer(words[1]);
            if (player == null) {
                server.print("No player online named " + words[1]);
            } else if (host.equals("quit")) {
                server.getPluginManager().callEvent(new PlayerQuitEvent(player));
                server.removePlayer(player);
                server.print(player.getName() + " left the game");
            } else if (host.equals("as")) {
                server.dispatchCommand(player, words[2]);
            } else if (world(words[2]) != null) {
                travel(player, host, world(words[2]));
            }
        } else if (host.matches("help|join|load|kill|quit|tp|portal|as")) {
            server.print(HELP);
        } else {
            server.dispatchCommand(server.getConsoleSender(), line);
        }
        return true;
    }

    private World world(String name) {
        World world = server.getWorld(name);
        if (world == null) {
            server.print("No world named " + name);
        }
        return world;
    }

    /** A login, which a listener may refuse, then the join; "op" after the world makes an op. */
    private void join(String name, String rest) {
        String[] place = rest.split("\\s+");
        World world = world(place[0]);
        if (world == null) {
            return;
        }
        Player player = new Player(server, name, world, place.length > 1 && place[1].equalsIgnoreCase("op"));
        // Only this login event and then the join event are fired; Bukkit fires
        // AsyncPlayerPreLoginEvent before both.
        PlayerLoginEvent login = new PlayerLoginEvent(player);
        server.getPluginManager().callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            server.print(name + " could not log in: " + login.getKickMessage());
            return;
        }
        server.addPlayer(player);
        server.print(name + " joined the game in " + world.getName());
        server.getPluginManager().callEvent(new PlayerJoinEvent(player));
    }

    /** A teleport by command, or a trip through a portal, to the world's spawn. */
    private void travel(Player player, String how, World destination) {
        boolean moved;
        if (how.equals("tp")) {
            moved = player.teleport(destination.getSpawnLocation(), TeleportCause.COMMAND);
        } else {
            PlayerPortalEvent portal = new PlayerPortalEvent(player, destination.getSpawnLocation());
            server.getPluginManager().callEvent(portal);
            moved = !portal.isCancelled();
            if (moved) {
                player.moveTo(destination);
            }
        }
        server.print(player.getName() + (moved ? " is now in " : " did not get to ") + destination.getName()
                + " (in " + player.getWorld().getName() + ")");
    }
}
