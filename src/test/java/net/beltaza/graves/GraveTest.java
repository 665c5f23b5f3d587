/*
 * Drives the graves plugin on a test server through whole scenarios. Deaths create head graves
 * with holograms and messages, and graves settle on the ground or move up past blocks. The
 * per-player limit expires the oldest grave, right-clicks return items, and overflow is dropped
 * over ticks. Stored graves that have expired are dropped or vanish when the ticker reaches them.
 * Each test writes any settings it needs before starting the plugin, then checks blocks, ground
 * items, holograms and the player's last chat line.
 */
package net.beltaza.graves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Skull;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Death graves: made, opened, expired and kept up by the ticker. */
class GraveTest extends ServerTest {

    @Test
    void deathPutsAHeadGraveWithHologram() throws Exception {
        start();
        Player steve = server.join("Steve");
        // Yaw -90 faces east and the head is turned to match; the position rounds down to block 0
        // 64 0.
        steve.teleport(new Location(server.getWorld("world"), 0.5, 64, 0.5, -90, 0));

        die("Steve", stack(Material.DIAMOND, 5), stack(Material.DIAMOND_SWORD, 1));

        Skull head = (Skull) block(0, 64, 0).getState();
        assertEquals("Steve", head.getOwnerProfile().getName());
        assertEquals(BlockFace.EAST, head.getRotation());
        // Nothing lies on the ground, since the drops went into the grave instead.
        assertEquals(List.of(), ground());
        assertTrue(holograms().get(0).startsWith("Steve's grave\n2 items - "));
        assertTrue(last(steve).startsWith("[Graves] Your 2 item stacks rest in a grave at world 0 64 0 for "));
    }

    @Test
    void graveSinksToTheGroundOrSearchesUpwards() throws Exception {
        start();
        Player steve = server.join("Steve");
        // Dying in the air at height 70 still puts the grave down at 64.
        steve.teleport(new Location(server.getWorld("world"), 0.5, 70, 0.5));
        die("Steve", stack(Material.DIAMOND, 1));
        assertEquals(Material.PLAYER_HEAD, block(0, 64, 0).getType());

        block(5, 64, 5).setType(Material.STONE);
        block(5, 65, 5).setType(Material.STONE);
        steve.teleport(new Location(server.getWorld("world"), 5.5, 64, 5.5));
        die("Steve", stack(Material.DIAMOND, 1));
        // Stone at 64 and 65 pushes the grave up to the first free block, 66.
        assertEquals(Material.PLAYER_HEAD, block(5, 66, 5).getType());

        // stone from 64 up to the end of the search: no grave, the items fall
        for (int y = 64; y <= 69; y++) {
            block(9, y, 9).setType(Material.STONE);
        }
        steve.teleport(new Location(server.getWorld("world"), 9.5, 64, 9.5));
        die("Steve", stack(Material.GOLD_INGOT, 1));
        assertEquals(List.of(stack(Material.GOLD_INGOT, 1)), ground());
        // Only the first two deaths made graves; the third left its gold on the ground.
        assertEquals(2, plugin().graves().all().size());
    }

    @Test
    void overTheLimitTheOldestExpiresAndRanksRaiseIt() throws Exception {
        start();
        for (Material item : List.of(Material.DIAMOND, Material.IRON_INGOT, Material.GOLD_INGOT, Material.BREAD)) {
            die("Steve", stack(item, 1));
            // The short sleep gives each grave a later creation time, so the oldest is clear.
            Thread.sleep(5);
        }
        server.tick(1);
        Player steve = server.getPlayer("Steve");
        // With the default limit of 3, the fourth grave expires the first one, the diamond grave
        // at 0 64 0, and its item is dropped.
        assertEquals(3, plugin().graves().of(steve.getUniqueId()).size());
        assertEquals(Material.AIR, block(0, 64, 0).getType());
        assertEquals(List.of(stack(Material.DIAMOND, 1)), ground());

        steve.grant("skgraves.rank.vip");
        // The vip rank raises the limit to 5 and the time to 60 minutes, so the next death adds a
        // grave without expiring one: 3 become 4.
        assertEquals("5 60", PlaceholderAPIPlugin.setPlaceholders(steve, "%skgraves_limit% %skgraves_minutes%"));
        die("Steve", stack(Material.PAPER, 1));
        server.tick(1);
        assertEquals(4, plugin().graves().of(steve.getUniqueId()).size());
    }

    @Test
    void aMaterialThatIsNoBlockFallsBack() throws Exception {
        write("settings.yml", "grave:\n  material: DIAMOND\n  fallback-material: COBBLESTONE\n");
        start();

        die("Steve", stack(Material.DIAMOND, 1));

        // DIAMOND is an item, not a block, so the fallback block is placed and a warning is
        // logged.
        assertEquals(Material.COBBLESTONE, block(0, 64, 0).getType());
        assertTrue(logged("grave.material 'DIAMOND' is not a block"));
    }

    @Test
    void blockedWorldAndDisabledPluginMakeNoGrave() throws Exception {
        // The world is named "world", yet "World" blocks it, so the name match ignores case.
        write("settings.yml", "blocked-worlds: [World]\n");
        start();
        die("Steve", stack(Material.DIAMOND, 1));
        assertEquals(Material.AIR, block(0, 64, 0).getType());

        // This replaces the whole settings file, so the world is no longer blocked; only enabled:
        // false keeps the second grave from forming.
        write("settings.yml", "enabled: false\n");
        server.dispatchCommand(server.getConsoleSender(), "graves reload");
        die("Steve", stack(Material.GOLD_INGOT, 1));

        assertEquals(Material.AIR, block(0, 64, 0).getType());
        // Both deaths dropped their items, and no grave was ever stored.
        assertEquals(2, ground().size());
        assertEquals(List.of(), plugin().graves().all());
    }

    @Test
    void rightClickGivesTheItemsBack() throws Exception {
        start();
        Player steve = die("Steve", stack(Material.DIAMOND, 5));
        Grave grave = plugin().graves().all().get(0);

        // The items are back one tick after the right-click.
        server.use(steve, block(0, 64, 0));
        server.tick(1);

        assertEquals(stack(Material.DIAMOND, 5), steve.getInventory().getItem(0));
        assertEquals(Material.AIR, block(0, 64, 0).getType());
        assertEquals(List.of(), holograms());
        assertEquals("[Graves] You took back the 1 item stacks from the grave of Steve.", last(steve));

        // The grave object is still held after its claim; opening it again only reports that it is
        // claimed.
        plugin().openGrave(steve, grave);
        assertEquals("[Graves] This grave has already been claimed.", last(steve));
    }

    @Test
    void whatDoesNotFitIsDroppedPacedPerTick() throws Exception {
        write("settings.yml", "drops-per-tick: 1\n");
        start();
        // 192 diamonds make three full stacks, and 36 stacks of stone fill the whole inventory, so
        // none of the three fit.
        Player steve = die("Steve", stack(Material.DIAMOND, 64 * 3));
        steve.getInventory().addItem(stack(Material.STONE, 64 * 36));

        server.use(steve, block(0, 64, 0));
        assertTrue(last(steve).contains("3 stacks did not fit"));
        // With drops-per-tick 1 the ground gains one stack per tick: one after the first tick,
        // three after two more.
        server.tick(1);
        assertEquals(1, ground().size());
        server.tick(2);
        assertEquals(3, ground().size());
    }

    /** Joins Steve and stores a grave of his that expired long ago, at 3 64 3. */
    private String expiredGrave() throws Exception {
        // Steve joins before graves.yml is written, so his id can be named as the owner.
        server = new Server(dir);
        UUID owner = server.join("Steve").getUniqueId();
        String id = UUID.randomUUID().toString();
        // Every field is a quoted string, as the storage keeps rows of text values; s0 is the
        // single stack counted by size 1.
        write("graves.yml", "graves:\n  " + id + ":\n    owner: " + owner + "\n    world: world\n    x: '3'\n"
                + "    y: '64'\n    z: '3'\n    expires: '1'\n    block: PLAYER_HEAD\n    size: '1'\n    s0: "
                + ItemCodec.encode(stack(Material.DIAMOND, 2)) + "\n");
        return id;
    }

    @Test
    void expiredGraveDropsItsItems() throws Exception {
        String id = expiredGrave();
        start();

        // Within 25 ticks the ticker reaches the expired grave.
        server.tick(25);

        assertEquals(List.of(stack(Material.DIAMOND, 2)), ground());
        assertEquals("[Graves] Your grave at world 3 64 3 has expired; its items were dropped there.",
                last(server.getPlayer("Steve")));
        // Once the server has stopped, the grave's entry is gone from graves.yml, so its removal
        // was saved.
        server.stop();
        assertFalse(read("graves.yml").contains(id));
    }

    @Test
    void expiredGraveVanishes() throws Exception {
        expiredGrave();
        // on-expire vanish deletes the items instead of dropping them.
        write("settings.yml", "grave:\n  on-expire: vanish\n");
        start();

        server.tick(25);

        assertEquals(List.of(), ground());
        assertEquals(List.of(), plugin().graves().all());
        assertTrue(last(server.getPlayer("Steve")).endsWith("has expired; its items are gone."));
    }

    @Test
    void hologramCountsDownAndABrokenGraveBlockComesBack() throws Exception {
        // 0.05 seconds is one tick, so the refresh runs every tick.
        write("settings.yml", "refresh-seconds: 0.05\n");
        start();
        die("Steve", stack(Material.DIAMOND, 1));
        String before = holograms().get(0);

        // Over a second passes, so the remaining time shown in the hologram changes.
        Thread.sleep(1100);
        // The grave block is broken by hand; the following ticks must put the head back with its
        // owner.
        block(0, 64, 0).setType(Material.AIR);
        server.tick(10);

        assertNotEquals(before, holograms().get(0));
        assertEquals("Steve", ((Skull) block(0, 64, 0).getState()).getOwnerProfile().getName());
    }
}
