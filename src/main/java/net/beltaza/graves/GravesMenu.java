/*
 * Shows an inventory menu of the viewer's own graves, with title, row count and items taken from
 * the plugin's config. draw fills every slot with filler, then puts one entry per grave from the
 * configured first slot onward and records which grave each slot shows. onClick uses that slot map
 * and checks the store again before it closes the menu and sends the grave's location in chat.
 * open builds and opens the menu on the player's own thread.
 */
package net.beltaza.graves;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.beltaza.graves.lib.gui.ItemSpec;
import net.beltaza.graves.lib.gui.Menu;
import net.beltaza.graves.lib.platform.Scheduler;
import net.beltaza.graves.lib.text.Text;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/** Der Gräber-Überblick - Titel, Größe, Filler und Einträge kommen aus der Config. */
final class GravesMenu extends Menu {

    private final GravesPlugin plugin;
    /** Welcher Slot welches Grab zeigt - ein Klick muss erkennen, welches. */
    private final Map<Integer, UUID> slots = new HashMap<>();

    GravesMenu(Player player, GravesPlugin plugin) {
        super(player);
        this.plugin = plugin;
    }

    @Override
    protected String title() {
        // The configured title gets the viewer's name as the "player" placeholder.
        return Text.apply(plugin.menuTitle(),
                Map.of("player", viewer.getName()));
    }

    @Override
    protected int rows() {
        return plugin.menuRows();
    }

    @Override
    protected void draw() {
        Inventory inv = getInventory();
        // Both the inventory and the slot map are cleared, so a redraw leaves no old item behind
        // and no slot still pointing at a grave it no longer shows.
        inv.clear();
        slots.clear();
        ItemSpec filler = plugin.menuItem("filler");
        if (filler != null) {
            for (int i = 0; i < inv.getSize(); i++) {
                // build() is called for each slot, so every slot gets its own stack.
                inv.setItem(i, filler.build());
            }
        }
        long now = System.currentTimeMillis();
        List<Grave> graves = plugin.graves().of(viewer.getUniqueId());
        int first = plugin.menuFirstSlot();
        if (graves.isEmpty()) {
            // With no graves, only the "empty" item is placed and the slot map stays empty, so
            // every click is ignored.
            put(first, plugin.menuItem("empty"), Map.of());
            return;
        }
        ItemSpec entry = plugin.menuItem("grave");
        for (int i = 0; i < graves.size(); i++) {
            // With a first slot of 10 and three graves, the entries go to slots 10, 11 and 12.
            // Graves past the last slot are left out; the loop stops because every later slot
            // would be out of range too.
            int slot = first + i;
            if (slot >= inv.getSize()) {
                break;
            }
            Grave grave = graves.get(i);
            // The slot is recorded even when the entry spec is null, so a click there still finds
            // the grave.
            slots.put(slot, grave.id());
            put(slot, entry, Map.of(
                    "number", String.valueOf(i + 1),
                    "world", grave.worldName(),
                    "x", String.valueOf(grave.x()),
                    "y", String.valueOf(grave.y()),
                    "z", String.valueOf(grave.z()),
                    "items", String.valueOf(grave.itemCount()),
                    "time", grave.remainingText(now)));
        }
    }

    private void put(int slot, ItemSpec spec, Map<String, String> placeholders) {
        // Skips a missing spec and any slot outside the inventory, for example a configured first
        // slot past the last row.
        if (spec == null || slot < 0 || slot >= getInventory().getSize()) {
            return;
        }
        getInventory().setItem(slot, spec.build(placeholders));
    }

    @Override
    protected void onClick(InventoryClickEvent event) {
        // Clicks in the player's own inventory are ignored, because getSlot there would index the
        // wrong inventory.
        if (!clickedTopInventory(event)) {
            return;
        }
        UUID id = slots.get(event.getSlot());
        if (id == null) {
            return;
        }
        Grave grave = plugin.graves().byId(id);
        // The grave may have been claimed or may have expired after the page was drawn.
        if (grave == null) {
            // das Grab gibt es nicht mehr - die Seite wird neu gezeichnet
            refresh();
            return;
        }
        // Menü schließen und die Lage des Grabs im Chat nennen
        viewer.closeInventory();
        plugin.message(viewer, "located", Map.of(
                "world", grave.worldName(),
                "x", String.valueOf(grave.x()),
                "y", String.valueOf(grave.y()),
                "z", String.valueOf(grave.z()),
                "items", String.valueOf(grave.itemCount()),
                "time", grave.remainingText(System.currentTimeMillis())));
    }

    /** Öffnet das Gräber-Menü auf dem Thread des Spielers. */
    static void open(Player player, GravesPlugin plugin) {
        Scheduler.atEntity(plugin, player, () -> new GravesMenu(player, plugin).open());
    }
}
