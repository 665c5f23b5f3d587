/*
 * Loads one YAML file from the plugin's data folder, first copying the bundled copy there if the
 * file is absent. It can also top up the user's file with settings the bundled copy has gained.
 * The loaded tree is held in yaml and replaced on every load, so callers must fetch it through
 * yaml() after each reload rather than keep an older reference.
 */
package net.beltaza.graves.lib.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** A YAML file in the plugin's data folder, written from the bundled file of the same name when missing. */
public final class ConfigFile {

    private final JavaPlugin plugin;
    private final String fileName;
    private YamlConfiguration yaml = new YamlConfiguration();

    public ConfigFile(JavaPlugin plugin, String fileName) {
        this.plugin = plugin;
        this.fileName = fileName;
    }

    /**
     * (Re)reads the file. With addMissing, keys of the bundled file that the user's file lacks are
     * added and saved - except under ownSections, which hold the user's own entries (e.g. "ranks").
     */
    public ConfigFile load(boolean addMissing, String... ownSections) {
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists()) {
            // With replace set to false an existing file is never overwritten; here it is only
            // reached when the file is missing.
            plugin.saveResource(fileName, false);
        }
        yaml = YamlConfiguration.loadConfiguration(file);
        if (!addMissing) {
            return this;
        }
        YamlConfiguration bundled;
        try (InputStream in = plugin.getResource(fileName)) {
            bundled = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean added = false;
        // getKeys(true) lists deep paths such as "grave.material"; sections themselves are skipped
        // so only leaf values are copied, and a partly filled section of the user gets just its
        // missing leaves.
        for (String key : bundled.getKeys(true)) {
            if (!bundled.isConfigurationSection(key) && !yaml.contains(key) && !own(key, ownSections)) {
                yaml.set(key, bundled.get(key));
                added = true;
            }
        }
        // Saved only when a key was added, so a file with nothing missing is never rewritten.
        if (added) {
            try {
                yaml.save(file);
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save " + file, e);
            }
        }
        return this;
    }

    private static boolean own(String key, String[] ownSections) {
        for (String section : ownSections) {
            // The dot check keeps "ranksx" from counting as part of "ranks", while
            // "ranks.vip.limit" does count.
            if (key.equals(section) || key.startsWith(section + ".")) {
                return true;
            }
        }
        return false;
    }

    public YamlConfiguration yaml() {
        return yaml;
    }
}
