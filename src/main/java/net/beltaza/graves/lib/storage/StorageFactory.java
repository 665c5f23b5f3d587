/*
 * Builds the one storage kind offered, a YAML file in the data folder, named by the settings
 * section or else graves.yml. All rows live in one in-memory YamlConfiguration. readAll reloads it
 * from disk, write and delete change it, and flush saves the whole tree back. Every method that
 * touches the tree is synchronized on the storage, so those calls never interleave.
 */
package net.beltaza.graves.lib.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** Builds the storage the settings ask for. */
public final class StorageFactory {

    private StorageFactory() {
    }

    /** A YAML file in the data folder, named by "file" in the section (which may be missing). */
    public static Storage baue(JavaPlugin plugin, ConfigurationSection section) {
        // A null section and a section without "file" both give graves.yml.
        String name = section == null ? "graves.yml" : section.getString("file", "graves.yml");
        return new YamlStorage(new File(plugin.getDataFolder(), name), plugin.getLogger());
    }

    /** Every namespace is a top-level section, every row a section of text values under its key. */
    private static final class YamlStorage implements Storage {

        private final File file;
        private final Logger logger;
        private final YamlConfiguration yaml = new YamlConfiguration();

        YamlStorage(File file, Logger logger) {
            this.file = file;
            this.logger = logger;
        }

        @Override
        public synchronized Map<String, Map<String, String>> readAll(String namespace) {
            // A missing file is not an error: the in-memory tree is read as it stands, which is
            // empty before any write.
            if (file.exists()) {
                try {
                    yaml.load(file);
                } catch (IOException | InvalidConfigurationException e) {
                    logger.warning(file.getName() + " could not be read: " + e.getMessage());
                    // Returns null rather than an empty map, so a broken file is not taken for one
                    // with no rows.
                    return null;
                }
            }
            // A linked map, so rows come back in the order the file lists them.
            Map<String, Map<String, String>> rows = new LinkedHashMap<>();
            ConfigurationSection all = yaml.getConfigurationSection(namespace);
            if (all != null) {
                for (String key : all.getKeys(false)) {
                    Map<String, String> row = new HashMap<>();
                    ConfigurationSection values = all.getConfigurationSection(key);
                    // A key whose value is not a section still yields a row, just an empty one.
                    if (values != null) {
                        for (String field : values.getKeys(false)) {
                            row.put(field, values.getString(field));
                        }
                    }
                    rows.put(key, row);
                }
            }
            return rows;
        }

        @Override
        public synchronized void write(String namespace, String key, Map<String, String> row) {
            // The key is joined into the path with '.', so a key containing a dot would land one
            // level deeper; nothing reaches disk until flush.
            yaml.set(namespace + "." + key, row);
        }

        @Override
        public synchronized void delete(String namespace, String key) {
            // Setting null removes the row's whole section.
            yaml.set(namespace + "." + key, null);
        }

        @Override
        public synchronized void flush() {
            try {
                // Saves the full tree with every namespace, not only what changed.
                yaml.save(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void close() {
            // every write is flushed by the caller; no handle is held open
        }
    }
}
