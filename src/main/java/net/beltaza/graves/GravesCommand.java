/*
 * Handles the plugin's one command. A first argument of "reload" reloads the settings for senders
 * holding skgraves.reload. Otherwise a player holding skgraves.list gets a chat list of their
 * graves, oldest first from the store, and then the graves menu opens. Tab completion offers
 * "reload" only to senders holding that permission.
 */
package net.beltaza.graves;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** The one command of the plugin: a list of the own graves, plus the reload. */
final class GravesCommand implements CommandExecutor, TabCompleter {

    private final GravesPlugin plugin;

    GravesCommand(GravesPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            // Returning true even when permission is denied keeps Bukkit from printing the
            // command's usage text.
            if (!plugin.allowed(sender, "skgraves.reload")) {
                return true;
            }
            plugin.reload();
            plugin.message(sender, "reloaded");
            return true;
        }
        // The reload branch comes before this check, so the console can reload but cannot list
        // graves.
        if (!(sender instanceof Player p)) {
            plugin.message(sender, "players-only");
            return true;
        }
        if (!plugin.allowed(p, "skgraves.list")) {
            return true;
        }
        List<Grave> graves = plugin.graves().of(p.getUniqueId());
        // Taken once, so every entry's remaining time is measured from the same instant.
        long now = System.currentTimeMillis();
        if (graves.isEmpty()) {
            plugin.message(p, "list-empty");
        } else {
            plugin.message(p, "list-header", Map.of("count", String.valueOf(graves.size())));
            for (int i = 0; i < graves.size(); i++) {
                Grave g = graves.get(i);
                // Numbers start at 1 and follow the store's oldest-first order, the same order the
                // menu uses.
                plugin.message(p, "list-entry", Map.of(
                        "number", String.valueOf(i + 1),
                        "world", g.worldName(),
                        "x", String.valueOf(g.x()),
                        "y", String.valueOf(g.y()),
                        "z", String.valueOf(g.z()),
                        "items", String.valueOf(g.itemCount()),
                        "time", g.remainingText(now)));
            }
        }
        // the chat list and the menu are both shown
        GravesMenu.open(p, plugin);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1 && sender.hasPermission("skgraves.reload")) {
            List<String> out = new ArrayList<>();
            // Prefix match on the lowercased argument: "RE" and an empty argument both complete to
            // "reload".
            if ("reload".startsWith(args[0].toLowerCase(Locale.ROOT))) {
                out.add("reload");
            }
            return out;
        }
        // An empty list rather than null, so Bukkit does not fall back to suggesting player names.
        return List.of();
    }
}
