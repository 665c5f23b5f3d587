package net.beltaza.graves;

import java.util.Map;

import net.beltaza.graves.lib.SKModule;
import net.beltaza.graves.lib.config.ConfigFile;
import net.beltaza.graves.lib.platform.Startup;
import net.beltaza.graves.lib.text.Text;

import org.bukkit.command.CommandSender;

/**
 * The base of the plugin: loads settings.yml on enable, starts the plugin
 * and disables it again if the start fails. Also sends the configured
 * messages.
 */
public abstract class GravesBase extends SKModule {

    private ConfigFile config;

    /** Starts the plugin after the settings are loaded. */
    protected abstract void start() throws Exception;

    /** Stops the plugin. Default: nothing to do. */
    protected void stop() {
    }

    @Override
    public final void onEnable() {
        // The settings are loaded before start(), so start() can read them.
        this.config = new ConfigFile(this, "settings.yml").load(true,
                "ranks");
        try {
            start();
            // Runs only if start() returned without throwing.
            Startup.melde(this);
        } catch (Exception e) {
            getLogger().severe("Startup failed - check plugins/"
                    + getName() + "/settings.yml");
            e.printStackTrace();
            // A failed start disables the plugin instead of leaving it half running.
            disableSelf();
        }
    }

    @Override
    public final void onDisable() {
        stop();
    }

    /** The loaded settings of the plugin. */
    protected ConfigFile config() {
        return config;
    }

    /** Reloads the settings file. */
    protected void reloadConfigFile() {
        config.load(true, "ranks");
    }

    /** Sends a colored message from the "messages" section of the settings, with the prefix; empty messages are not sent. */
    public void message(CommandSender s, String key, Map<String, String> placeholders) {
        // Missing keys default to an empty string, so a message is switched off by leaving it
        // empty.
        String raw = config.yaml().getString("messages." + key, "");
        if (raw == null || raw.isEmpty()) {
            return;
        }
        // The prefix is joined before placeholders are applied, so it may contain placeholders
        // too.
        s.sendMessage(Text.chat(Text.apply(config.yaml().getString("prefix", "") + raw, placeholders)));
    }

    public void message(CommandSender s, String key) {
        message(s, key, Map.of());
    }
}
