/*
 * Walks the online players and closes each open Menu the filter accepts.
 */
package net.beltaza.graves.lib.gui;

import java.util.function.Predicate;

import net.beltaza.graves.lib.platform.Scheduler;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Operations on the menus players have open. */
public final class Menus {

    private Menus() {
    }

    /** Closes every open menu the filter accepts - on Folia on each player's own thread. */
    public static void closeAll(Plugin plugin, Predicate<? super Menu> filter) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Only the holder of the top inventory counts; a player with no menu open is skipped.
            if (player.getOpenInventory().getTopInventory().getHolder() instanceof Menu menu && filter.test(menu)) {
                if (Scheduler.folia()) {
                    // On Folia a player may only be touched on the thread that owns it, so the
                    // close is scheduled there and happens later, not during this loop.
                    Scheduler.atEntity(plugin, player, player::closeInventory);
                } else {
                    player.closeInventory();
                }
            }
        }
    }
}
