/* Stand-in for the Folia API (interface only; the stand-in server is not Folia): tasks on the thread owning an entity. */
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public interface EntityScheduler {

    /** Null when the entity is gone; retired runs if it goes before the task. */
    ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired);
}
