/* Stand-in for the Bukkit API (not the real server): what a plugin.yml says. */
package org.bukkit.plugin;

import java.util.Map;

public class PluginDescriptionFile {

    private final Map<?, ?> yaml;

    public PluginDescriptionFile(Map<?, ?> yaml) {
        this.yaml = yaml;
    }

    public String getName() {
        // Missing keys read as "null" here, whereas Bukkit refuses a plugin.yml without name,
        // version or main.
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    /** A map-valued entry such as "commands" or "permissions"; empty when missing. */
    public Map<?, ?> section(String key) {
        return yaml.get(key) instanceof Map<?, ?> map ? map : Map.of();
    }
}
