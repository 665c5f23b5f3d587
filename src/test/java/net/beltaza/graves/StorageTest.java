/*
 * Tests how graves are kept in the plugin's storage file: one must come back after a restart and
 * vanish once opened, and a file with a broken row must still load its other rows with every item
 * in its own slot. Restarts go through ServerTest, so each check on the log sees only the latest
 * start.
 */
package net.beltaza.graves;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** Graves kept in the storage file across restarts. */
class StorageTest extends ServerTest {

    @Test
    void graveSurvivesARestartAndAnOpenedOneDoesNotComeBack() throws Exception {
        start();
        die("Steve", stack(Material.DIAMOND, 5));

        // The new server's log shows the grave read back from the file.
        restart();
        assertTrue(logged("Graves ready - 1 still standing"));
        Player steve = server.join("Steve");
        server.tick(200);
        server.use(steve, block(0, 64, 0));
        // The five diamonds land in the first slot.
        assertEquals(stack(Material.DIAMOND, 5), steve.getInventory().getItem(0));

        restart();
        // An opened grave is not written back, so the next start finds none.
        assertTrue(logged("Graves ready - 0 still standing"));
    }

    @Test
    void brokenRowIsSkippedAndEmptySlotsKeepTheirPlace() throws Exception {
        ItemStack named = stack(Material.DIAMOND_SWORD, 1);
        ItemMeta meta = named.getItemMeta();
        meta.setDisplayName("Edge");
        meta.setLore(List.of("sharp"));
        named.setItemMeta(meta);
        // The first row has an owner that is not a UUID; the second has three slots, where an
        // empty string stands for an empty slot.
        write("graves.yml", "graves:\n"
                + "  " + UUID.randomUUID() + ":\n    owner: not-a-uuid\n    size: '1'\n"
                + "  " + UUID.randomUUID() + ":\n    owner: " + UUID.randomUUID() + "\n    world: world\n"
                + "    size: '3'\n    s0: ''\n    s1: " + ItemCodec.encode(named) + "\n    s2: ''\n");

        start();

        assertTrue(logged("could not be read and was skipped"));
        List<Grave> graves = plugin().graves().all();
        assertEquals(1, graves.size());
        // Empty strings become null at their own index, so the named sword keeps index 1 along
        // with its name and lore.
        assertArrayEquals(new ItemStack[] {null, named, null}, graves.get(0).items());
    }
}
