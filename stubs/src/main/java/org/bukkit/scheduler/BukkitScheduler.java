/* Stand-in for the Bukkit API (not the real server): runs tasks tick by tick on the thread that calls tick(). */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/**
 * Unlike the real server, this stub accepts tasks from a null or disabled plugin.
 */
public class BukkitScheduler {

    private final Logger logger;
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    public BukkitScheduler(Logger logger) {
        this.logger = logger;
    }

    /** Runs once, on the next tick. */
    public synchronized BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(new BukkitTask(plugin, task, tick + 1, 0));
    }

    /** First after delay ticks (at least one), then every period ticks. */
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period repeats every tick here; the real server runs such a task once.
        return add(new BukkitTask(plugin, task, tick + Math.max(1, delay), Math.max(1, period)));
    }

    private BukkitTask add(BukkitTask task) {
        tasks.add(task);
        return task;
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.forEach(task -> task.cancelled |= task.owner == plugin);
    }

    /** One tick: every task that is due runs; tasks added meanwhile wait for a later tick. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            tasks.removeIf(task -> task.cancelled);
            for (BukkitTask task : tasks) {
                if (task.due <= tick) {
                    due.add(task);
                }
            }
        }
        for (BukkitTask task : due) {
            if (task.cancelled) {
                continue;
            }
            try {
                task.work.run();
            } catch (RuntimeException e) {
                logger.log(Level.WARNING, "Task of " + task.owner.getName() + " failed", e);
            }
            synchronized (this) {
                if (task.period > 0) {
                    task.due = tick + task.period;
                } else {
                    task.cancelled = true;
                }
            }
        }
    }
}
