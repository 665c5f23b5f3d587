/* Stand-in for PlaceholderAPI (not the real plugin): an expansion answers %identifier_params%. */
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /** Null leaves the placeholder as typed. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** False unless the PlaceholderAPI plugin is enabled. */
    public boolean register() {
        // No canRegister check here, unlike PlaceholderAPI, which refuses an expansion that fails
        // it.
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPIPlugin papi
                && papi.isEnabled() && papi.register(this);
    }
}
