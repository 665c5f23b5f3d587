package net.beltaza.graves;

import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * PlaceholderAPI hook under the identifier {@code skgraves}.
 *
 * <pre>
 *   %skgraves_total%            Graves standing on the whole server
 *   %skgraves_count%            Graves of the viewer
 *   %skgraves_limit%            The viewer's personal limit (ranks included)
 *   %skgraves_free%             Graves this player can still get before old ones are removed
 *   %skgraves_minutes%          How long a grave of this player lasts
 *
 * The viewer's newest grave:
 *   %skgraves_last%             Position as formatted via "placeholders.location-format"
 *   %skgraves_last_world%       World of the last grave
 *   %skgraves_last_x%           X of the last grave
 *   %skgraves_last_y%           Y
 *   %skgraves_last_z%           Z
 *   %skgraves_last_items%       Item count of the last grave
 *   %skgraves_last_time%        Remaining time of the last grave
 * </pre>
 *
 * <p>Without a grave, the coordinates and item count are "0" and the text values
 * use "placeholders.no-grave". Limit, free and minutes are "0" for offline players.</p>
 */
final class GravesPlaceholders extends PlaceholderExpansion {

    private final GravesPlugin plugin;

    private GravesPlaceholders(GravesPlugin plugin) {
        this.plugin = plugin;
    }

    /** Builds the hook and registers it with PlaceholderAPI. */
    static boolean register(GravesPlugin plugin) {
        return new GravesPlaceholders(plugin).register();
    }

    @Override
    public String getIdentifier() {
        return "skgraves";
    }

    @Override
    public String getAuthor() {
        return "Example Dev";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /** Stays registered when PlaceholderAPI reloads its expansions. */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Lowercased once, so every key below matches whatever case the placeholder uses.
        String id = params.toLowerCase(Locale.ROOT);

        // Global - possible without a viewer
        if (id.equals("total")) {
            return String.valueOf(plugin.graves().all().size());
        }

        // All remaining values are per viewer. Without a player the placeholder resolves to an
        // empty string.
        if (player == null) return "";

        List<Grave> own = plugin.graves().of(player.getUniqueId());
        // Limit, free and minutes depend on rank permissions, which are only checked on an online
        // Player. Offline viewers get "0" for them.
        Player online = player.isOnline() ? player.getPlayer() : null;

        switch (id) {
            case "count": return String.valueOf(own.size());
            case "limit": return online == null ? "0" : String.valueOf(plugin.limitFor(online));
            case "free":
                // Clamped at 0: with limit 3 and 5 existing graves this shows 0, not -2.
                return online == null ? "0" : String.valueOf(Math.max(0, plugin.limitFor(online) - own.size()));
            case "minutes": return online == null ? "0" : String.valueOf(plugin.minutesFor(online));
            default: break;
        }

        // Everything else deals with the viewer's newest grave
        Grave last = neuestes(own);
        if (last == null) {
            return switch (id) {
                case "last", "last_world", "last_time" -> ohneGrab();
                case "last_x", "last_y", "last_z", "last_items" -> "0";
                // Null tells PlaceholderAPI the key is unknown, so the raw placeholder stays in
                // the text.
                default -> null;
            };
        }
        return switch (id) {
            case "last" -> ort(last);
            case "last_world" -> last.worldName();
            case "last_x" -> String.valueOf(last.x());
            case "last_y" -> String.valueOf(last.y());
            case "last_z" -> String.valueOf(last.z());
            case "last_items" -> String.valueOf(last.itemCount());
            case "last_time" -> last.remainingText(System.currentTimeMillis());
            default -> null;
        };
    }

    /**
     * Newest by creation time; null for an empty list. On equal times the earlier entry wins,
     * since only a strictly greater time replaces it.
     */
    private static Grave neuestes(List<Grave> own) {
        Grave last = null;
        for (Grave grave : own) {
            if (last == null || grave.created() > last.created()) last = grave;
        }
        return last;
    }

    private String ort(Grave grave) {
        String format = plugin.config().yaml().getString(
                "placeholders.location-format", "%world% %x% %y% %z%");
        // Guard so a null lookup gives an empty string instead of failing in replace.
        if (format == null) return "";
        return format.replace("%world%", grave.worldName())
                .replace("%x%", String.valueOf(grave.x()))
                .replace("%y%", String.valueOf(grave.y()))
                .replace("%z%", String.valueOf(grave.z()));
    }

    private String ohneGrab() {
        String none = plugin.config().yaml().getString("placeholders.no-grave", "");
        return none == null ? "" : none;
    }
}
