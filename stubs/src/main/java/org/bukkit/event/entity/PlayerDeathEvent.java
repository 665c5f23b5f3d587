/* Stand-in for the Bukkit API (not the real server): a player died; what stays in getDrops() falls to the ground. */
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent {

    private final Player player;
    private final List<ItemStack> drops;
    /**
     * This is fixed when the event is built, whereas Bukkit's event also has setKeepInventory.
     */
    private final boolean keepInventory;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, boolean keepInventory) {
        this.player = player;
        this.drops = drops;
        this.keepInventory = keepInventory;
    }

    public Player getEntity() {
        return player;
    }

    public List<ItemStack> getDrops() {
        return drops;
    }

    public boolean getKeepInventory() {
        return keepInventory;
    }
}
