// Stand-in for Paper's API, which no registry here serves: see README.md.
package org.bukkit.configuration;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Values parsed by SnakeYAML, read by dotted paths such as "detection.enabled". */
public class ConfigurationSection {

    protected Map<?, ?> values;

    public ConfigurationSection(Map<?, ?> values) {
        this.values = values;
    }

    /**
     * There is no defaults section here. A missing path gives null, where Paper falls back to the
     * configuration's defaults.
     */
    public Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return value;
    }

    /** The keys of this level: the code never asks for deep ones. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.keySet().forEach(key -> keys.add(String.valueOf(key)));
        return keys;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection(map) : null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    /** The list's strings, numbers and booleans as strings; empty when the value is no list. */
    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list
                ? list.stream()
                        .filter(item -> item instanceof String || item instanceof Number || item instanceof Boolean)
                        .map(String::valueOf)
                        .toList()
                : List.of();
    }

    /** The list's maps; empty when the value is no list. */
    public List<Map<?, ?>> getMapList(String path) {
        return get(path) instanceof List<?> list
                ? list.stream().filter(Map.class::isInstance).<Map<?, ?>>map(item -> (Map<?, ?>) item).toList()
                : List.of();
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }
}
