/*
 * Guards every inventory whose holder is a Menu. Clicks and drags in it are cancelled, and clicks
 * are then passed to the menu's onClick, which receives the event already cancelled and decides
 * what the click means.
 */
package net.beltaza.graves.lib.gui;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.plugin.Plugin;

/** Keeps items in a menu in place and hands the clicks to the menu. */
public final class MenuListener implements Listener {

    /** Registered by the plugin whose menus these are; the menus themselves carry all state. */
    public MenuListener(Plugin plugin) {
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Every click while a menu is open is cancelled, in the player's own inventory too, so
        // nothing can be shifted into or taken out of the menu.
        if (event.getInventory().getHolder() instanceof Menu menu) {
            event.setCancelled(true);
            menu.onClick(event);
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // Drags are only blocked, not passed on, since one drag can spread items over several menu
        // slots.
        if (event.getInventory().getHolder() instanceof Menu) {
            event.setCancelled(true);
        }
    }
}
