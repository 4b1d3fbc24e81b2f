package net.selrifen.BBTE;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.EntityType;

import standin.Console;

/**
 * The stand-in server with BBTE loaded from its plugin.yml, driven by console lines and ticks.
 */
class Host {
	final List<String> out = new ArrayList<String>();
	final Server server;
	final File configFile;
	BBTEPlugin plugin;
	private final Console console;
	private String trigger;
	private Runnable action;

	Host(File directory) {
		server = new Server(directory, line -> {
			out.add(line);
			if (line.equals(trigger)) {
				trigger = null;
				action.run();
			}
		});
		console = new Console(server);
		configFile = new File(directory, "plugins/BBTE/config.yml");
	}

	/** The action runs inside whatever first prints the trigger line. */
	void when(String trigger, Runnable action) {
		this.trigger = trigger;
		this.action = action;
	}

	Host start() throws Exception {
		plugin = (BBTEPlugin) server.getPluginManager().loadPlugin(Host.class.getClassLoader());
		server.getPluginManager().enablePlugin(plugin);
		return this;
	}

	/** What these console lines printed. */
	String run(String... lines) {
		int from = out.size();
		for (String line : lines) {
			console.execute(line);
		}
		return printedSince(from);
	}

	/** What these ticks printed. */
	String tick(int ticks) {
		int from = out.size();
		server.getScheduler().tick(ticks);
		return printedSince(from);
	}

	private String printedSince(int from) {
		return String.join("\n", out.subList(from, out.size()));
	}

	String config() throws IOException {
		return new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8);
	}

	void writeConfig(String yaml) throws IOException {
		configFile.getParentFile().mkdirs();
		Files.write(configFile.toPath(), yaml.getBytes(StandardCharsets.UTF_8));
	}

	/** The config.yml that ships with the plug-in. */
	static String bundledConfig() throws Exception {
		return new String(Files.readAllBytes(Paths.get(Host.class.getResource("/config.yml").toURI())), StandardCharsets.UTF_8);
	}

	/** How often the part stands in the text. */
	static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	World end() {
		return server.getWorld("world_the_end");
	}

	int dragons(World world) {
		return world.getAllEntities(EntityType.ENDER_DRAGON).size();
	}

	/** An ender dragon in the chunk at x, z of the End. */
	void dragonInChunk(int x, int z) {
		end().spawnEntity(new Location(end(), x * 16 + 8, 70, z * 16 + 8), EntityType.ENDER_DRAGON);
	}
}
