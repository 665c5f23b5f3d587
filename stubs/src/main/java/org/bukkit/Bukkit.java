/* Stand-in for the Bukkit API (not the real server): the static access to the one running stand-in Server. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    /** Set by each new stand-in Server; a test may start one after another. */
    static void setServer(Server running) {
        server = running;
    }

    public static Server getServer() {
        return server;
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static Player getPlayer(UUID id) {
        return server.getPlayer(id);
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Logger getLogger() {
        return server.getLogger();
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static PlayerProfile createPlayerProfile(UUID id, String name) {
        return new PlayerProfile(id, name);
    }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }

    /** Folia only: the stand-in is a Paper-like server and has no region schedulers. */
    public static GlobalRegionScheduler getGlobalRegionScheduler() {
        // Throws in this stub, whereas current Paper builds, Folia or not, return a working
        // scheduler here.
        throw new UnsupportedOperationException("the stand-in server is not Folia");
    }

    public static RegionScheduler getRegionScheduler() {
        throw new UnsupportedOperationException("the stand-in server is not Folia");
    }
}
