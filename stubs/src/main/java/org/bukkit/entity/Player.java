/* Stand-in for the Bukkit API (not the real server): an online player with a 36-slot inventory, chat and permissions. */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;

public class Player extends Entity implements CommandSender, OfflinePlayer, InventoryHolder {

    private final String name;
    /**
     * Bukkit's player inventory also holds armour and off-hand slots, 41 in all, but here there
     * are only the 36 storage slots.
     */
    private final Inventory inventory = new Inventory(this, 36, "Inventory");
    private final List<String> messages = new ArrayList<>();
    private final Set<String> granted = new HashSet<>();
    private InventoryView view;

    /** The UUID is the offline-mode one, derived from the name. */
    public Player(String name, Location spawn) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        teleport(spawn);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return isValid();
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    /** Keeps the message as the player sees it (colour codes removed) and prints it. */
    @Override
    public void sendMessage(String message) {
        String seen = message.replaceAll("\u00a7.", "");
        messages.add(seen);
        System.out.println("[" + name + "] " + seen);
    }

    public List<String> getMessages() {
        return messages;
    }

    /** Granted nodes, else the default of the plugin.yml that defines the node; the player is no op. */
    @Override
    public boolean hasPermission(String node) {
        return granted.contains(node) || Bukkit.getServer().permissionDefault(node);
    }

    public void grant(String node) {
        granted.add(node);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public InventoryView openInventory(Inventory top) {
        view = new InventoryView(top, inventory);
        System.out.println("[" + name + " opened '" + top.getTitle().replaceAll("\u00a7.", "") + "']" + top);
        return view;
    }

    /** Without an open inventory, the player's own one. */
    public InventoryView getOpenInventory() {
        // In Bukkit the default view has the player's crafting grid on top, not the main
        // inventory.
        return view != null ? view : new InventoryView(inventory, inventory);
    }

    public void closeInventory() {
        if (view != null) {
            view = null;
            System.out.println("[" + name + " closed the inventory]");
        }
    }
}
