// Stand-in for Bukkit's BukkitScheduler, written for BBTE's stand-in server: delayed and
// repeating tasks that run on the server's ticks. Async tasks run on the tick as well.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static class Task {
        final int id;
        final JavaPlugin plugin;
        final Runnable runnable;
        final long period;
        long nextRun;
        boolean cancelled;

        Task(int id, JavaPlugin plugin, Runnable runnable, long nextRun, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }
    }

    private final Server server;
    private final List<Task> tasks = new ArrayList<Task>();
    private int nextId = 1;
    private long currentTick;

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    /** A delay under one tick runs the task on the next tick; a period under one runs it once. */
    private int schedule(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(nextId++, plugin, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task.id;
    }

    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable runnable) {
        return schedule(plugin, runnable, 0, 0);
    }

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        return schedule(plugin, runnable, delay, period);
    }

    public int scheduleAsyncDelayedTask(JavaPlugin plugin, Runnable runnable, long delay) {
        return schedule(plugin, runnable, delay, 0);
    }

    public int scheduleAsyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        return schedule(plugin, runnable, delay, period);
    }

    public void cancelTask(int id) {
        for (Task task : tasks) {
            if (task.id == id) {
                task.cancelled = true;
            }
        }
    }

    public void cancelTasks(JavaPlugin plugin) {
        for (Task task : tasks) {
            if (task.plugin == plugin) {
                task.cancelled = true;
            }
        }
    }

    /** Host side: one server tick, running every task that is due, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<Task>(tasks)) {
            if (task.cancelled || task.nextRun > currentTick) {
                continue;
            }
            if (task.period > 0) {
                task.nextRun += task.period;
            } else {
                task.cancelled = true;
            }
            try {
                task.runnable.run();
            } catch (Throwable e) {
                server.print("[WARNING] Task #" + task.id + " for " + task.plugin.getDescription().getName() + " generated an exception: " + e);
                e.printStackTrace();
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    /** Host side: the given number of ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }
}
