// Stand-in for Paper's API, which no registry here serves: see README.md.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public final class YamlConfiguration extends ConfigurationSection {

    public YamlConfiguration() {
        super(Map.of());
    }

    /** As Paper documents it: a file that cannot be loaded is logged and gives a blank configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (IOException e) {
            Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    /** @throws IOException when the file is missing, or is not YAML with a map at its top */
    public void load(File file) throws IOException {
        Object root;
        // Parse failures and a non-map top level throw IOException here, where Paper throws
        // InvalidConfigurationException.
        try {
            root = new Yaml().load(Files.readString(file.toPath()));
        } catch (YAMLException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (root != null && !(root instanceof Map)) {
            throw new IOException("Top level is not a Map.");
        }
        values = root == null ? Map.of() : (Map<?, ?>) root;
    }
}
