/*
 * Spreads item drops over ticks. drop queues each stack with its own copy of the location and
 * starts a one-tick timer if none is running. Each tick releases up to perTick stacks and stops
 * the timer once the queue is empty. flush releases the rest at once. The task field is guarded by
 * this object's lock, which drop, tick and flush all take.
 */
package net.beltaza.graves.lib.item;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.beltaza.graves.lib.platform.Scheduler;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/** Drops item stacks into the world, at most perTick stacks a tick, so a large pile does not land at once. */
public final class PacedDrops {

    private record Drop(Location location, ItemStack item) {
    }

    private final Plugin plugin;
    private final Queue<Drop> queue = new ConcurrentLinkedQueue<>();
    private volatile int perTick;
    /** Runs while something is queued. */
    private Scheduler.Task task;

    public PacedDrops(Plugin plugin, int perTick) {
        this.plugin = plugin;
        this.perTick = perTick;
    }

    public void proTick(int perTick) {
        this.perTick = perTick;
    }

    /** Queues the stacks to drop at the location, from the next tick on. */
    public synchronized void drop(Location location, List<ItemStack> items) {
        for (ItemStack item : items) {
            // Cloned so later changes to the caller's Location cannot move stacks already queued.
            queue.add(new Drop(location.clone(), item));
        }
        if (task == null) {
            task = Scheduler.timer(plugin, this::tick, 1, 1);
        }
    }

    private synchronized void tick() {
        // Example with perTick 1 and three stacks: ticks one to three drop one stack each, and
        // tick four finds the queue empty and stops the timer.
        for (int i = 0; i < perTick; i++) {
            Drop next = queue.poll();
            if (next == null) {
                task.cancel();
                task = null;
                return;
            }
            if (Scheduler.folia()) {
                // On Folia the timer runs on the global region, so the drop itself is handed to
                // the region that owns the location.
                Scheduler.atLocation(plugin, next.location(), () -> release(next));
            } else {
                release(next);
            }
        }
    }

    /** Drops everything still queued at once, e.g. when the plugin stops. */
    public synchronized void flush() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        for (Drop next = queue.poll(); next != null; next = queue.poll()) {
            // Released directly on the calling thread, not spread over ticks.
            release(next);
        }
    }

    private static void release(Drop drop) {
        drop.location().getWorld().dropItemNaturally(drop.location(), drop.item());
    }
}
