/* Stand-in for the Bukkit API (not the real server): a configuration read from and written to YAML by SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection {

    /** Never fails: an unreadable file is logged and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().severe("Cannot load " + file + ": " + e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        StringWriter text = new StringWriter();
        try {
            reader.transferTo(text);
            config.loadFromString(text.toString());
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().severe("Cannot load configuration: " + e);
        }
        return config;
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    /** Replaces all values with those of the text. */
    public void loadFromString(String text) throws InvalidConfigurationException {
        Object data;
        try {
            data = new Yaml().load(text);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("not valid YAML", e);
        }
        if (data != null && !(data instanceof Map)) {
            throw new InvalidConfigurationException("the top level is not a map", null);
        }
        values.clear();
        if (data != null) {
            ((Map<?, ?>) data).forEach((key, value) -> set(String.valueOf(key), value));
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        File parent = file.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        // Unlike current Bukkit, this drops the comments and header of the loaded file on save.
        Files.writeString(file.toPath(), new Yaml(options).dump(toMap()), StandardCharsets.UTF_8);
    }
}
