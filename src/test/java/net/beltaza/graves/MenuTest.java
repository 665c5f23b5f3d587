/*
 * Checks the /graves command from both sides: the chat list it sends and the chest menu it opens.
 * The menu is checked for its filler, the entry for each grave and the item shown when there are
 * none. Some clicks must change nothing, and a click on an entry must act on it. One test
 * overrides menu-graves.yml to force a one-row menu.
 */
package net.beltaza.graves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** /graves: the chat list and the graves menu. */
class MenuTest extends ServerTest {

    private Inventory graves(Player player) {
        server.dispatchCommand(player, "graves");
        // The menu is checked one tick after the command, once it has opened.
        server.tick(1);
        return player.getOpenInventory().getTopInventory();
    }

    private static String name(ItemStack item) {
        // Strips each section sign together with the code after it, leaving the plain name.
        return item.getItemMeta().getDisplayName().replaceAll("\u00a7.", "");
    }

    @Test
    void gravesListsInChatAndOpensTheMenu() throws Exception {
        start();
        Player steve = die("Steve", stack(Material.DIAMOND, 5));

        Inventory menu = graves(steve);

        List<String> chat = steve.getMessages();
        // The header is the second-to-last line; the last line is the first entry.
        assertEquals("[Graves] Your graves (1):", chat.get(chat.size() - 2));
        assertTrue(last(steve).startsWith("[Graves] #1 world 0 64 0 - 1 items - "));
        assertEquals("\u00a78Graves of Steve", menu.getTitle());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, menu.getItem(0).getType());
        // Slot 10 is the first entry slot in the default layout, while slot 0 holds the filler.
        assertEquals("Grave #1", name(menu.getItem(10)));
        assertEquals("\u00a77world 0 64 0", menu.getItem(10).getItemMeta().getLore().get(0));
    }

    @Test
    void consoleIsRefusedAndNoGravesShowTheEmptyItem() throws Exception {
        start();
        server.dispatchCommand(server.getConsoleSender(), "graves");
        assertTrue(logged("[console] [Graves] Only players have graves to list."));

        Player steve = server.join("Steve");
        Inventory menu = graves(steve);

        assertEquals("[Graves] You have no graves.", last(steve));
        // With no graves, the first entry slot shows a barrier instead.
        assertEquals(Material.BARRIER, menu.getItem(10).getType());
    }

    @Test
    void clickOnAnEntryLocatesTheGraveAndNothingCanBeTaken() throws Exception {
        start();
        Player steve = die("Steve", stack(Material.DIAMOND, 5));
        Inventory menu = graves(steve);
        int before = steve.getMessages().size();

        server.click(steve, 0);
        // The menu has 27 slots, so raw slot 37 is slot 10 of Steve's own inventory below it; like
        // the click on the filler, it moves no item and sends no message.
        server.click(steve, 27 + 10);
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, menu.getItem(0).getType());
        assertNull(steve.getInventory().getItem(0));
        assertEquals(before, steve.getMessages().size());

        server.click(steve, 10);
        // The entry click closes the menu, leaving Steve's own inventory as the open top
        // inventory, and tells him where the grave lies.
        assertEquals(steve.getInventory(), steve.getOpenInventory().getTopInventory());
        assertTrue(last(steve).startsWith("[Graves] Your grave lies at world 0 64 0 (1 items, "));
    }

    @Test
    void clickOnAGraveThatIsGoneRedraws() throws Exception {
        start();
        Player steve = die("Steve", stack(Material.DIAMOND, 5));
        Inventory menu = graves(steve);
        // Claiming the grave by right-click removes it while the menu still shows its entry.
        server.use(steve, block(0, 64, 0));

        server.click(steve, 10);

        // The click on the stale entry redraws the menu in place, now empty, and keeps it open.
        assertEquals(Material.BARRIER, menu.getItem(10).getType());
        assertEquals(menu, steve.getOpenInventory().getTopInventory());
    }

    @Test
    void entriesPastTheLastSlotAreLeftOutAndABadMaterialIsLogged() throws Exception {
        // One row of 9 slots with entries starting at slot 8, the last one, leaves room for only
        // the first grave; the filler's bad material makes the STONE fallback visible in slot 7.
        write("menu-graves.yml", "menu:\n  rows: 1\n  first-slot: 8\nitems:\n  filler:\n    material: NOPE\n");
        start();
        die("Steve", stack(Material.DIAMOND, 1));
        die("Steve", stack(Material.GOLD_INGOT, 1));

        Inventory menu = graves(server.getPlayer("Steve"));

        assertTrue(logged("Menu item 'filler': unknown material 'NOPE'"));
        assertEquals(9, menu.getSize());
        assertEquals("Grave #1", name(menu.getItem(8)));
        assertEquals(Material.STONE, menu.getItem(7).getType());
    }
}
