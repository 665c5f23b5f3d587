/* Stand-in for the Bukkit API (not the real server): what a player looks at - an inventory above their own. */
package org.bukkit.inventory;

/**
 * Unlike Bukkit's view, this has no player and no title.
 */
public class InventoryView {

    private final Inventory top;
    private final Inventory bottom;

    public InventoryView(Inventory top, Inventory bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }
}
