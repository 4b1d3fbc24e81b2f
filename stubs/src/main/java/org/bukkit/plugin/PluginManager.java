// Stand-in for Bukkit's PluginManager, written for BBTE's stand-in server: loads a plug-in from
// its plugin.yml, enables and disables it, registers its listeners and calls events.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.HandlerList.Registration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /** Host side: the plug-in in a jar. */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        return loadPlugin(new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader()));
    }

    /** Host side: the plug-in whose plugin.yml the class loader holds, created and set up. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        URL yml = loader.getResource("plugin.yml");
        if (yml == null) {
            throw new IOException("No plugin.yml found");
        }
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile((Map<String, Object>) new Yaml().load(in));
        }
        // Init runs only after the constructor returns, so the server, data folder and config are
        // unset inside a plug-in's constructor, unlike Bukkit, where they are available there.
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(server.getDirectory(), "plugins/" + description.getName()), loader);
        plugins.add(plugin);
        return plugin;
    }

    public List<JavaPlugin> getPlugins() {
        return plugins;
    }

    /** Host side. */
    public void enablePlugin(JavaPlugin plugin) {
        // Unlike Bukkit, this neither skips a plug-in that is already enabled nor catches an
        // exception thrown by onEnable.
        server.print("[INFO] Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
        plugin.setEnabled(true);
        plugin.onEnable();
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            server.print("[INFO] Disabling " + plugin.getDescription().getName());
            plugin.setEnabled(false);
            plugin.onDisable();
            server.getScheduler().cancelTasks(plugin);
            HandlerList.unregisterAll(plugin);
        }
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            // Only public methods are found, inherited ones included; Bukkit also takes the
            // listener class's own private handlers.
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                HandlerList.REGISTRATIONS.add(new Registration(this, plugin, listener, method));
            }
        }
    }

    /** Calls the handlers of this event's exact class, in the order of their priorities. */
    public void callEvent(Event event) {
        List<Registration> handlers = new ArrayList<Registration>();
        for (Registration registration : HandlerList.REGISTRATIONS) {
            if (registration.manager == this && registration.method.getParameterTypes()[0] == event.getClass()) {
                handlers.add(registration);
            }
        }
        handlers.sort(Comparator.comparing(registration -> registration.method.getAnnotation(EventHandler.class).priority()));
        for (Registration registration : handlers) {
            try {
                registration.method.invoke(registration.listener, event);
            } catch (InvocationTargetException e) {
                server.print("[SEVERE] Could not pass " + event.getClass().getSimpleName() + " to "
                        + registration.plugin.getDescription().getName() + ": " + e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
