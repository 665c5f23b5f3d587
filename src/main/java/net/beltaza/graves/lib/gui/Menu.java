/*
 * Base for chest menus. A subclass supplies the title, row count, drawing and click handling. The
 * menu object is itself the holder of its inventory, which is how MenuListener recognises it. open
 * must run before refresh, getInventory or clickedTopInventory, since the inventory is only
 * created there.
 */
package net.beltaza.graves.lib.gui;

import net.beltaza.graves.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** A chest menu for one player; the MenuListener keeps its items in place and hands it the clicks. */
public abstract class Menu implements InventoryHolder {

    protected final Player viewer;
    private Inventory inventory;

    protected Menu(Player viewer) {
        this.viewer = viewer;
    }

    protected abstract String title();

    protected abstract int rows();

    /** Fills the inventory. */
    protected abstract void draw();

    protected abstract void onClick(InventoryClickEvent event);

    /** Builds, draws and shows the menu. */
    public void open() {
        // Each row is 9 slots, so 1 to 6 rows give 9 to 54 slots; every open makes a new
        // inventory.
        inventory = Bukkit.createInventory(this, rows() * 9, Text.chat(title()));
        draw();
        viewer.openInventory(inventory);
    }

    /** Draws the open menu again. */
    public void refresh() {
        draw();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** Whether the click hit the menu itself, not the player's own inventory below it. */
    protected boolean clickedTopInventory(InventoryClickEvent event) {
        // Compared by identity: the clicked inventory must be the very one created in open.
        return event.getClickedInventory() == inventory;
    }
}
