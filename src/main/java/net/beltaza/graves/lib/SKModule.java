/*
 * Common base for plugins of this library; it adds only a way for a plugin to switch itself off
 * through the server's plugin manager.
 */
package net.beltaza.graves.lib;

import org.bukkit.plugin.java.JavaPlugin;

/** The base of every plugin built on this library. */
public abstract class SKModule extends JavaPlugin {

    /** Disables this plugin, e.g. after a failed start. */
    protected void disableSelf() {
        getServer().getPluginManager().disablePlugin(this);
    }
}
