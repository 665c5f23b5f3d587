/*
 * Puts the Bukkit scheduler and Folia's region schedulers behind three calls. The path is chosen
 * once, from whether a Folia-only class is present. Repeating tasks come back as Task, which has a
 * single cancel method, so callers need not know which scheduler made them.
 */
package net.beltaza.graves.lib.platform;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Scheduling on Paper/Spigot and Folia alike. Paper: the Bukkit scheduler, always from the next
 * tick on. Folia: the global region, region and entity schedulers.
 */
public final class Scheduler {

    /** A repeating task. */
    public interface Task {
        void cancel();
    }

    /**
     * Checked once when the class loads; the result does not change while the server runs.
     */
    private static final boolean FOLIA = classExists("io.papermc.paper.threadedregions.RegionizedServer");

    private Scheduler() {
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean folia() {
        return FOLIA;
    }

    /** Runs the task after delay ticks, then every period ticks - on Folia on the global region. */
    public static Task timer(Plugin plugin, Runnable task, long delay, long period) {
        if (FOLIA) {
            ScheduledTask scheduled = Bukkit.getGlobalRegionScheduler().runAtFixedRate(
                    plugin, t -> task.run(), Math.max(1, delay), Math.max(1, period));
            // Task has one method, so the cancel method reference serves as its implementation.
            return scheduled::cancel;
        }
        BukkitTask scheduled = Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
        return scheduled::cancel;
    }

    /** Runs the task on the thread owning the location - on Paper on the next tick. */
    public static void atLocation(Plugin plugin, Location location, Runnable task) {
        if (FOLIA) {
            Bukkit.getRegionScheduler().execute(plugin, location, task);
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    /** Runs the task on the thread owning the entity - on Paper on the next tick. */
    public static void atEntity(Plugin plugin, Entity entity, Runnable task) {
        if (FOLIA) {
            // The null is the retired callback: if the entity is removed before the task runs, the
            // task is dropped without any notice.
            entity.getScheduler().run(plugin, t -> task.run(), null);
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }
}
