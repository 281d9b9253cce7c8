/*
 * Reads crates.yml into two insertion-ordered maps: rarities first, then crates, each keyed by
 * lowercased id. load() reloads the file and clears both maps before refilling them, so calling it
 * again replaces everything. Lookups lowercase the query to match, and an unknown rarity resolves
 * to CrateRarity.DEFAULT.
 */
package com.garnedor.modules.crate;

import com.garnedor.GarneDorPlugin;
import com.garnedor.storage.YamlStore;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Loads the crate definitions and the rarity palette from {@code crates.yml}.
 *
 * <p>Lenient: a malformed or empty crate is skipped with a warning, and a
 * reward that references an undefined rarity falls back to the default.</p>
 */
public final class CrateRegistry {

    private final GarneDorPlugin plugin;
    private final YamlStore store;
    private final Map<String, CrateDefinition> crates = new LinkedHashMap<>();
    private final Map<String, CrateRarity> rarities = new LinkedHashMap<>();

    public CrateRegistry(GarneDorPlugin plugin) {
        this.plugin = plugin;
        this.store = new YamlStore(plugin, "crates.yml");
        load();
    }

    public void load() {
        store.reload();
        crates.clear();
        rarities.clear();

        ConfigurationSection raritySection = store.config().getConfigurationSection("rarities");
        if (raritySection != null) {
            // Counts only rarities that have a section, so a skipped entry leaves no gap: keys a,
            // b (a plain value) and c get orders 0 and 1.
            int order = 0;
            for (String id : raritySection.getKeys(false)) {
                ConfigurationSection section = raritySection.getConfigurationSection(id);
                if (section == null) {
                    continue;
                }
                rarities.put(id.toLowerCase(Locale.ROOT), new CrateRarity(id,
                        section.getString("color", "&7"),
                        section.getBoolean("announce", false),
                        order++));
            }
        }

        ConfigurationSection cratesSection = store.config().getConfigurationSection("crates");
        // Returning here keeps the rarities just loaded but leaves no crates, so isEmpty() reports
        // true.
        if (cratesSection == null) {
            plugin.getLogger().warning("crates.yml has no 'crates:' section — no crates are available.");
            return;
        }

        for (String id : cratesSection.getKeys(false)) {
            ConfigurationSection section = cratesSection.getConfigurationSection(id);
            if (section == null) {
                continue;
            }
            // Exceptions are caught per crate, so one malformed entry is logged and the remaining
            // crates still load.
            try {
                CrateDefinition crate = CrateDefinition.parse(id, section);
                if (!crate.hasRewards()) {
                    plugin.getLogger().warning("Crate '" + id + "' has no rewards and was skipped.");
                    continue;
                }
                // Keyed by the parsed definition's id rather than the raw key, so a later crate
                // with the same id replaces the earlier value.
                crates.put(crate.id(), crate);
            } catch (RuntimeException e) {
                plugin.getLogger().warning("Skipping malformed crate '" + id + "': " + e.getMessage());
            }
        }
    }

    public CrateDefinition crate(String id) {
        // Trims and lowercases the query; null gives null.
        return id == null ? null : crates.get(id.trim().toLowerCase(Locale.ROOT));
    }

    public Collection<CrateDefinition> crates() {
        // A live view in file order, which changes when load() runs again.
        return crates.values();
    }

    public CrateRarity rarity(String id) {
        if (id == null) {
            return CrateRarity.DEFAULT;
        }
        // Lowercases without trimming; any id not found gives the default tier.
        return rarities.getOrDefault(id.toLowerCase(Locale.ROOT), CrateRarity.DEFAULT);
    }

    public boolean isEmpty() {
        return crates.isEmpty();
    }
}
