// Stand-in for Bukkit's HandlerList, written for BBTE's stand-in server: every registered
// @EventHandler method, with the plug-in manager, plug-in and listener it belongs to.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class HandlerList {
    /** Host side: one handler method of a registered listener. */
    public static class Registration {
        public final PluginManager manager;
        public final JavaPlugin plugin;
        public final Listener listener;
        public final Method method;

        public Registration(PluginManager manager, JavaPlugin plugin, Listener listener, Method method) {
            this.manager = manager;
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
        }
    }

    /** Host side: the registrations of every plug-in manager. */
    public static final List<Registration> REGISTRATIONS = new CopyOnWriteArrayList<Registration>();

    public static void unregisterAll(Listener listener) {
        REGISTRATIONS.removeIf(registration -> registration.listener == listener);
    }

    public static void unregisterAll(JavaPlugin plugin) {
        REGISTRATIONS.removeIf(registration -> registration.plugin == plugin);
    }
}
