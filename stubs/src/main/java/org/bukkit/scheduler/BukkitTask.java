/* Stand-in for the Bukkit API (not the real server): a task in the stand-in scheduler. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Has only cancel, unlike Bukkit's fuller interface.
 */
public class BukkitTask {

    final Plugin owner;
    final Runnable work;
    final long period;
    long due;
    boolean cancelled;

    BukkitTask(Plugin owner, Runnable work, long due, long period) {
        this.owner = owner;
        this.work = work;
        this.due = due;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
