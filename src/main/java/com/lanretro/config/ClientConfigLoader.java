/*
 * Turns clients.yml into an immutable list of ClientEntry values, or returns null when the file
 * cannot be read or parsed so the caller can keep its current list. load parses through loadConfig
 * and then accepts "clients" either as a YAML list of maps or as a section of named subsections.
 * Each item passes through an addEntry overload into the shared validating addEntry. Entries
 * missing a name, a response action or any usable key are logged and skipped, and a missing
 * category becomes "unknown".
 */
package com.lanretro.config;

import com.lanretro.detection.ClientEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and interprets {@code clients.yml}. Invalid list items are skipped and
 * logged one by one, while YAML parse failures keep the previously active list.
 */
public final class ClientConfigLoader {

    private final Logger logger;
    private final File file;

    public ClientConfigLoader(JavaPlugin plugin) {
        // Only the path is recorded here; nothing is read until load is called.
        this(plugin.getLogger(), new File(plugin.getDataFolder(), "clients.yml"));
    }

    public ClientConfigLoader(Logger logger, File file) {
        this.logger = logger;
        this.file = file;
    }

    /**
     * @return the parsed client entries, or {@code null} if the YAML itself is invalid
     */
    public @Nullable List<ClientEntry> load() {
        YamlConfiguration config = loadConfig();
        if (config == null) {
            return null;
        }

        List<ClientEntry> entries = new ArrayList<>();
        // getMapList yields an empty list when "clients" is absent or not a list, which lets the
        // section form below be tried instead.
        List<Map<?, ?>> mapEntries = config.getMapList("clients");

        if (!mapEntries.isEmpty()) {
            for (Map<?, ?> raw : mapEntries) {
                addEntry(entries, raw);
            }
        } else {
            // In the section form the subsection keys themselves are ignored, so each subsection
            // must still carry its own name field; children that are not sections are skipped.
            ConfigurationSection section = config.getConfigurationSection("clients");
            if (section != null) {
                for (String key : section.getKeys(false)) {
                    ConfigurationSection entry = section.getConfigurationSection(key);
                    if (entry != null) {
                        addEntry(entries, entry);
                    }
                }
            }
        }

        // An empty result is still returned rather than null, so a valid file with no usable
        // entries replaces the active list.
        if (entries.isEmpty()) {
            logger.warning("No valid client entries found in clients.yml.");
        }
        return List.copyOf(entries);
    }

    /** Loads and parses clients.yml without mutating plugin state. */
    private @Nullable YamlConfiguration loadConfig() {
        try {
            // load throws on a missing file or invalid YAML, where loadConfiguration would log it
            // and return a blank configuration.
            YamlConfiguration config = new YamlConfiguration();
            config.load(file);
            return config;
        } catch (Exception e) {
            // Some exceptions carry no message, so the class name is logged instead.
            String reason = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            logger.severe("Failed to load clients.yml: " + reason);
            logger.severe("List entries must be indented under 'clients:'. "
                    + "The previous configuration stays active.");
            return null;
        }
    }

    /**
     * Map values are read through str and stringList, so a value of the wrong type becomes null or
     * empty and fails validation instead of throwing.
     */
    private void addEntry(List<ClientEntry> entries, Map<?, ?> raw) {
        addEntry(entries,
                str(raw.get("name")),
                str(raw.get("category")),
                str(raw.get("response_action")),
                stringList(raw.get("translation_keys")));
    }

    private void addEntry(List<ClientEntry> entries, ConfigurationSection section) {
        addEntry(entries,
                section.getString("name"),
                section.getString("category"),
                section.getString("response_action"),
                section.getStringList("translation_keys"));
    }

    private void addEntry(List<ClientEntry> entries,
            @Nullable String name,
            @Nullable String category,
            @Nullable String responseAction,
            List<String> translationKeys) {

        // The order of checks decides which single warning an invalid entry produces.
        if (name == null || name.isBlank()) {
            logger.warning("Skipping a client entry: missing or blank 'name'.");
            return;
        }
        if (responseAction == null || responseAction.isBlank()) {
            logger.warning("Skipping client entry '" + name + "': missing or blank 'response_action'.");
            return;
        }
        // In the map form blank keys were already dropped, so translation_keys: ["", " "] lands
        // here as empty.
        if (translationKeys.isEmpty()) {
            logger.warning("Skipping client entry '" + name + "': no 'translation_keys' defined.");
            return;
        }

        entries.add(new ClientEntry(
                name,
                category == null ? "unknown" : category,
                translationKeys,
                responseAction));
    }

    private static @Nullable String str(@Nullable Object value) {
        // Only real strings pass; name: 123 becomes null and the entry is skipped.
        return value instanceof String s ? s : null;
    }

    private static List<String> stringList(@Nullable Object value) {
        List<String> out = new ArrayList<>();
        if (value instanceof List<?> list) {
            for (Object o : list) {
                // Non-string and blank items are dropped, so [a, 5, ""] yields [a].
                if (o instanceof String s && !s.isBlank()) {
                    out.add(s);
                }
            }
        }
        return out;
    }
}
