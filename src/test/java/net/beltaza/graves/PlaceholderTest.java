/*
 * Checks the skgraves placeholders before and after a death, for an offline player, and after the
 * limit is lowered by a reload.
 */
package net.beltaza.graves;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** %skgraves_...% through the PlaceholderAPI stand-in. */
class PlaceholderTest extends ServerTest {

    @Test
    void placeholdersShowTheLastGrave() throws Exception {
        start();
        Player steve = server.join("Steve");
        String text = "%skgraves_count% %skgraves_last% %skgraves_free% %skgraves_last_items% %skgraves_nope%";
        // Before any death: no graves, "none" for the last grave and all 3 slots free, while an
        // unknown placeholder is left untouched.
        assertEquals("0 none 3 0 %skgraves_nope%", PlaceholderAPIPlugin.setPlaceholders(steve, text));

        die("Steve", stack(Material.DIAMOND, 1), stack(Material.BREAD, 2));

        // One grave holding two stacks: count 1, free 2, and last gives its world and position.
        assertEquals("1 world 0 64 0 2 2 %skgraves_nope%", PlaceholderAPIPlugin.setPlaceholders(steve, text));
        assertEquals("1", PlaceholderAPIPlugin.setPlaceholders(steve, "%skgraves_total%"));
    }

    @Test
    void offlineViewerGetsZeroAndFreeStopsAtZero() throws Exception {
        start();
        Player steve = die("Steve", stack(Material.DIAMOND, 1));
        die("Steve", stack(Material.DIAMOND, 1));
        OfflinePlayer offline = new OfflinePlayer() {
            public UUID getUniqueId() {
                return steve.getUniqueId();
            }

            public String getName() {
                return "Steve";
            }

            public boolean isOnline() {
                return false;
            }

            public Player getPlayer() {
                return null;
            }
        };
        String text = "%skgraves_count% %skgraves_limit% %skgraves_free%";
        // Offline, the limit reads as 0 and free as 0, while count still finds both graves.
        assertEquals("2 0 0", PlaceholderAPIPlugin.setPlaceholders(offline, text));

        write("settings.yml", "grave:\n  limit: 1\n");
        server.dispatchCommand(server.getConsoleSender(), "graves reload");

        // A limit of 1 with two graves leaves free at 0, not -1.
        assertEquals("2 1 0", PlaceholderAPIPlugin.setPlaceholders(steve, text));
    }
}
