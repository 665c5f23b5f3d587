/* Stand-in for the Folia API (interface only; the stand-in server is not Folia): tasks on the region owning a location. */
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public interface RegionScheduler {

    void execute(Plugin plugin, Location location, Runnable run);
}
