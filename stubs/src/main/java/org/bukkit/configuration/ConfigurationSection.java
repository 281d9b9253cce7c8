/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): a tree of values read and written by dotted paths. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds values in an insertion-ordered map in which a nested map becomes a child section; find and
 * set walk a dotted path one segment at a time, and set creates missing sections on the way. Only
 * the getters without a default argument fall back to the defaults section. The number, boolean
 * and list getters return the caller's default when the value has the wrong type.
 */
public class ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();
    /** Read where this tree has no value and the caller gives no default (the bundled file). */
    private ConfigurationSection defaults;

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection section) {
                section.getKeys(true).forEach(child -> keys.add(key + "." + child));
            }
        });
        return keys;
    }

    /** This tree's value, else the defaults' value. */
    public Object get(String path) {
        Object value = find(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    /** This tree's value, else {@code def} (the defaults are not read, as on Bukkit). */
    public Object get(String path, Object def) {
        Object value = find(path);
        return value == null ? def : value;
    }

    private Object find(String path) {
        ConfigurationSection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.values.get(parts[i]) instanceof ConfigurationSection child)) {
                return null;
            }
            section = child;
        }
        return section.values.get(parts[parts.length - 1]);
    }

    /** Sets a value (a map becomes a section); null removes the path. */
    public void set(String path, Object value) {
        ConfigurationSection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.values.get(parts[i]);
            if (!(child instanceof ConfigurationSection)) {
                if (value == null) {
                    return;
                }
                child = new ConfigurationSection();
                section.values.put(parts[i], child);
            }
            section = (ConfigurationSection) child;
        }
        if (value == null) {
            section.values.remove(parts[parts.length - 1]);
        } else {
            section.values.put(parts[parts.length - 1], value instanceof Map<?, ?> map ? fromMap(map) : value);
        }
    }

    protected static ConfigurationSection fromMap(Map<?, ?> map) {
        ConfigurationSection section = new ConfigurationSection();
        map.forEach((key, value) -> section.values.put(String.valueOf(key),
                value instanceof Map<?, ?> child ? fromMap(child) : value));
        return section;
    }

    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key,
                value instanceof ConfigurationSection section ? section.toMap() : value));
        return map;
    }

    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String path) {
        return getString(path, defaults == null ? null : defaults.getString(path));
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        return getInt(path, defaults == null ? 0 : defaults.getInt(path));
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path, def) instanceof Number number ? number.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, defaults != null && defaults.getBoolean(path));
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean bool ? bool : def;
    }

    public List<?> getList(String path) {
        return getList(path, defaults == null ? null : defaults.getList(path));
    }

    public List<?> getList(String path, List<?> def) {
        return get(path, def) instanceof List<?> list ? list : def;
    }

    /** The list's text and number entries as strings; an empty list when there is none. */
    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object entry : list) {
                if (entry instanceof String || entry instanceof Number || entry instanceof Boolean) {
                    strings.add(String.valueOf(entry));
                }
            }
        }
        return strings;
    }
}
