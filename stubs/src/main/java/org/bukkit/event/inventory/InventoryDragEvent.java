/* Stand-in for the Bukkit API (not the real server): items dragged across slots of an open view. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent {

    private final InventoryView view;
    private boolean cancelled;

    public InventoryDragEvent(InventoryView view) {
        this.view = view;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    /**
     * Bukkit also offers isCancelled, but here the flag can't be read back.
     */
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
