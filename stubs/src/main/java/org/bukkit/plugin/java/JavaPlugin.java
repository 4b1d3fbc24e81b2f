// Stand-in for Bukkit's JavaPlugin, written for BBTE's stand-in server: a plug-in with its
// server, description, data folder plugins/<name>/, logger, commands and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;
    private final Map<String, Command> commands = new LinkedHashMap<String, Command>();

    /** Host side: what the loader gives the plug-in before it is enabled. */
    @SuppressWarnings("unchecked")
    public final void init(final Server server, PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        final String prefix = "[" + description.getName() + "] ";
        this.logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord record) {
                server.print("[" + record.getLevel() + "] " + prefix + record.getMessage());
            }
        };
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            Map<String, Object> keys = entry.getValue() == null ? new LinkedHashMap<String, Object>() : entry.getValue();
            // A single alias given as plain text is dropped here; Bukkit accepts either a list or
            // one alias.
            List<String> aliases = keys.get("aliases") instanceof List ? (List<String>) keys.get("aliases") : new ArrayList<String>();
            String usage = keys.get("usage") == null ? "/<command>" : keys.get("usage").toString();
            commands.put(entry.getKey(), new Command(entry.getKey(), aliases, usage));
        }
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Host side. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Only the exact name from plugin.yml matches; Bukkit's lookup lower-cases the name and also
     * finds the command by its aliases.
     */
    public Command getCommand(String name) {
        return commands.get(name);
    }

    /** Host side: the commands that plugin.yml declares. */
    public Iterable<Command> getCommands() {
        return commands.values();
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml from the data folder, with the jar's config.yml as its defaults. */
    public void reloadConfig() {
        try {
            config = FileConfiguration.load(new File(dataFolder, "config.yml"));
            InputStream defaults = classLoader.getResourceAsStream("config.yml");
            if (defaults != null) {
                config.setDefaults(FileConfiguration.load(defaults));
            }
        } catch (IOException e) {
            logger.severe("Could not load config.yml: " + e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }

    /** Writes the jar's config.yml to the data folder when the folder has none. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            try (InputStream in = classLoader.getResourceAsStream("config.yml")) {
                dataFolder.mkdirs();
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                logger.severe("Could not save config.yml: " + e);
            }
        }
    }
}
