// Stand-in for Bukkit's PluginDescriptionFile, written for BBTE's stand-in server: what a
// plug-in's plugin.yml says of it.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(Map<String, Object> yaml) {
        this.yaml = yaml;
    }

    private String text(String key) {
        Object value = yaml.get(key);
        return value == null ? null : value.toString();
    }

    public String getName() {
        return text("name");
    }

    public String getMain() {
        return text("main");
    }

    public String getVersion() {
        return text("version");
    }

    public String getWebsite() {
        return text("website");
    }

    @SuppressWarnings("unchecked")
    public List<String> getAuthors() {
        // Only the authors list is read; Bukkit's also takes the single author key and lists it
        // first.
        List<String> authors = new ArrayList<String>();
        if (yaml.get("authors") instanceof List) {
            for (Object author : (List<Object>) yaml.get("authors")) {
                authors.add(author.toString());
            }
        }
        return authors;
    }

    /** Each command's name, with its own keys (aliases, usage, description). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = yaml.get("commands");
        return commands instanceof Map ? (Map<String, Map<String, Object>>) commands
                : Collections.<String, Map<String, Object>>emptyMap();
    }
}
