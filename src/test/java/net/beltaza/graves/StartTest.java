package net.beltaza.graves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Start, reload and stop. */
class StartTest extends ServerTest {

    @Test
    void startWritesTheSettingsAndReportsReady() throws Exception {
        GravesPlugin plugin = start();

        assertTrue(plugin.isEnabled());
        assertTrue(read("settings.yml").contains("ranks:"));
        assertTrue(read("menu-graves.yml").contains("first-slot: 10"));
        // With no settings file, the defaults give 0 graves, 3 per player and 30 minutes.
        assertTrue(logged("Graves ready - 0 still standing, 3 per player, 30 minute(s)."));
        assertTrue(logged("PlaceholderAPI hooked"));
    }

    @Test
    void failedStartDisablesThePlugin() throws Exception {
        // a folder where the menu file should be: it cannot be completed and saved
        new File(dir, "plugins/SKGraves/menu-graves.yml").mkdirs();

        // start does not throw here; the plugin turns itself off instead.
        GravesPlugin plugin = start();

        assertFalse(plugin.isEnabled());
        assertTrue(logged("Startup failed"));
        // No ready line, so the failure stops start before its last step.
        assertFalse(logged("Graves ready"));
    }

    @Test
    void missingKeysAreAddedButRemovedRanksStayRemoved() throws Exception {
        write("settings.yml", "grave:\n  limit: 7\n");

        start();

        String settings = read("settings.yml");
        assertTrue(settings.contains("limit: 7"));
        assertTrue(settings.contains("no-permission:"));
        assertTrue(settings.contains("search-up: 5"));
        // Other missing keys come back from the defaults (the two checks above), but the ranks
        // section is not put back into a file that lacks it.
        assertFalse(settings.contains("ranks"));
        // The limit of 7 from the file reaches the ready line.
        assertTrue(logged("7 per player"));
    }

    @Test
    void reloadNeedsPermissionClosesMenusAndAppliesChanges() throws Exception {
        start();
        Player steve = server.join("Steve");
        server.dispatchCommand(steve, "graves");
        // One scheduler tick passes before the check, so a menu opened by a scheduled task counts
        // too.
        server.tick(1);
        assertTrue(steve.getOpenInventory().getTopInventory().getHolder() instanceof GravesMenu);

        server.dispatchCommand(steve, "graves reload");
        // Steve is no op, so a reload node whose default is for ops refuses him.
        assertEquals("[Graves] You are not allowed to do that.", last(steve));
        // Tab completion hides reload from him as well.
        assertEquals(List.of(), server.tabComplete(steve, "graves re"));

        write("settings.yml", "grave:\n  limit: 9\n");
        // The console holds every permission, so reload is offered.
        assertEquals(List.of("reload"), server.tabComplete(server.getConsoleSender(), "graves re"));
        server.dispatchCommand(server.getConsoleSender(), "graves reload");

        assertTrue(logged("[console] [Graves] Settings reloaded."));
        assertFalse(steve.getOpenInventory().getTopInventory().getHolder() instanceof GravesMenu);
        // The new limit of 9, written to the file after start, reaches the placeholder only
        // through the reload.
        assertEquals("9", PlaceholderAPIPlugin.setPlaceholders(steve, "%skgraves_limit%"));
    }

    @Test
    void stopClosesMenusRemovesHologramsAndFlushesDrops() throws Exception {
        // One drop per tick, so pending drops leave slowly unless stop flushes them.
        write("settings.yml", "drops-per-tick: 1\n");
        start();
        Player steve = die("Steve", stack(Material.DIAMOND, 192));
        die("Steve", stack(Material.DIRT, 1));
        // 64 × 36 stone fills all 36 main slots, so what the grave at the spawn hands out cannot
        // go into the inventory.
        steve.getInventory().addItem(stack(Material.STONE, 64 * 36));
        server.use(steve, block(0, 64, 0));
        server.dispatchCommand(steve, "graves");
        server.tick(1);

        // No tick runs between the click and stop, so at one drop per tick the diamonds reach the
        // ground only if stop flushes them.
        server.stop();

        assertFalse(steve.getOpenInventory().getTopInventory().getHolder() instanceof GravesMenu);
        assertEquals(List.of(), holograms());
        // The 192 diamonds arrive as three stacks of 64.
        assertEquals(List.of(stack(Material.DIAMOND, 64), stack(Material.DIAMOND, 64), stack(Material.DIAMOND, 64)),
                ground());
    }
}
