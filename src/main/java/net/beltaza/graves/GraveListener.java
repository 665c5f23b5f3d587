/*
 * Bridges two server events to the plugin. A player death that has drops, in an enabled plugin and
 * an unblocked world and without keep-inventory, becomes a grave through createGrave. A
 * right-click on a block whose world and coordinates match a stored grave opens that grave
 * instead. Graves are found by the key Grave.key builds from world name and block coordinates, so
 * creating and looking up must build it the same way.
 */
package net.beltaza.graves;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/** Hands deaths and right-clicks on grave blocks to the plugin. */
final class GraveListener implements Listener {

    private final GravesPlugin plugin;

    GraveListener(GravesPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // Any one of these leaves the drops untouched, so they fall as usual; with keep-inventory
        // there is nothing to bury.
        if (!plugin.enabled() || plugin.blockedWorld(player.getWorld().getName())
                || event.getDrops().isEmpty() || event.getKeepInventory()) {
            return;
        }
        // The drops now lie in the grave; cleared so they do not fall to the ground as well.
        if (plugin.createGrave(player, event.getDrops())) {
            event.getDrops().clear();
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        // Only right-clicks on a block count; left-clicks and clicks into the air pass through.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || block == null) {
            return;
        }
        Grave grave = plugin.graves().atBlock(
                Grave.key(block.getWorld().getName(), block.getX(), block.getY(), block.getZ()));
        if (grave != null) {
            // Cancelled so the click does not also act on the grave block as a normal interaction
            // would.
            event.setCancelled(true);
            plugin.openGrave(event.getPlayer(), grave);
        }
    }
}
