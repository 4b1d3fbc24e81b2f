// Stand-in for Bukkit's configuration section, written for BBTE's stand-in server: values under
// dotted paths, with an optional set of defaults that the typed getters fall back to.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigurationSection {
    protected final Map<String, Object> values;
    protected ConfigurationSection defaults;

    protected ConfigurationSection(Map<String, Object> values) {
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    private Object lookup(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<String, Object>) value).get(key);
        }
        return value;
    }

    /** The value at the path when it has the type, else the default's, else null. */
    private Object value(String path, Class<?> type) {
        Object value = lookup(path);
        if (!type.isInstance(value) && defaults != null) {
            value = defaults.lookup(path);
        }
        return type.isInstance(value) ? value : null;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> section = values;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) {
                section.put(keys[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(keys[i]);
        }
        section.put(keys[keys.length - 1], value);
    }

    public boolean getBoolean(String path) {
        Object value = value(path, Boolean.class);
        return value != null && (Boolean) value;
    }

    public int getInt(String path) {
        Object value = value(path, Number.class);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public long getLong(String path) {
        Object value = value(path, Number.class);
        return value == null ? 0 : ((Number) value).longValue();
    }

    public String getString(String path) {
        Object value = value(path, Object.class);
        return value == null ? null : value.toString();
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = lookup(path);
        return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
    }

    /** A section at the path holding the map's entries, its keys as text. */
    public ConfigurationSection createSection(String path, Map<?, ?> map) {
        Map<String, Object> section = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            section.put(entry.getKey().toString(), entry.getValue());
        }
        set(path, section);
        return new ConfigurationSection(section);
    }

    /** The values in this section; deep, those of nested sections too, under dotted keys. */
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
            if (deep && entry.getValue() instanceof Map) {
                for (Map.Entry<String, Object> nested : getConfigurationSection(entry.getKey()).getValues(true).entrySet()) {
                    result.put(entry.getKey() + "." + nested.getKey(), nested.getValue());
                }
            }
        }
        return result;
    }
}
