/* Stand-in for the Bukkit API (not the real server): whatever owns an inventory. */
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
