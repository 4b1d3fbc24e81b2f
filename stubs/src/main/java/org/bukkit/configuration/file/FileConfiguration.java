// Stand-in for Bukkit's file configuration, written for BBTE's stand-in server: a configuration
// read from and written to a YAML file with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
    private FileConfiguration(Map<String, Object> values) {
        super(values);
    }

    /** Host side: the configuration in a YAML stream; an empty stream is an empty one. */
    @SuppressWarnings("unchecked")
    public static FileConfiguration load(InputStream in) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Object loaded = new Yaml().load(reader);
            return new FileConfiguration(loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<String, Object>());
        }
    }

    /** Host side: the configuration in a file; a missing file is an empty one. */
    public static FileConfiguration load(File file) throws IOException {
        return file.exists() ? load(new FileInputStream(file)) : new FileConfiguration(new LinkedHashMap<String, Object>());
    }

    public ConfigurationSection getDefaults() {
        return defaults;
    }

    /** Host side. */
    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    /** Host side: writes the values as block-style YAML. */
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(values, writer);
        }
    }
}
