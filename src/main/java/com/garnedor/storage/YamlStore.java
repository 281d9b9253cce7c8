package com.garnedor.storage;

import com.garnedor.GarneDorPlugin;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;

/** One YAML file in the plugin's data folder, loaded when constructed. */
public final class YamlStore {

    private final GarneDorPlugin plugin;
    private final File file;
    private YamlConfiguration config;

    public YamlStore(GarneDorPlugin plugin, String fileName) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), fileName);
        reload();
    }

    /** Reads the file again; a missing file reads as empty. */
    public void reload() {
        config = YamlConfiguration.loadConfiguration(file);
    }

    public YamlConfiguration config() {
        return config;
    }

    /** The ISO-8601 date at {@code path}; {@code null} when absent, or when unreadable, warned as {@code what}. */
    public LocalDate date(String path, String what) {
        String raw = config.getString(path);
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            return LocalDate.parse(raw.trim());
        } catch (DateTimeParseException ex) {
            plugin.getLogger().warning("Ignoring unreadable " + what + " '" + raw + "'.");
            return null;
        }
    }

    public void save() {
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save " + file.getName(), e);
        }
    }
}
