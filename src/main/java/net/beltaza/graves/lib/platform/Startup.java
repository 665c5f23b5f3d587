/*
 * Writes one info line with the plugin's name and the version from its description, as "<name>
 * v<version> is enabled.".
 */
package net.beltaza.graves.lib.platform;

import org.bukkit.plugin.java.JavaPlugin;

/** The log line of a finished start. */
public final class Startup {

    private Startup() {
    }

    public static void melde(JavaPlugin plugin) {
        plugin.getLogger().info(plugin.getName() + " v" + plugin.getDescription().getVersion() + " is enabled.");
    }
}
