/*
 * Reads and writes per-player crate data in one YAML file through YamlStore, under players.<uuid>.
 * Key balances are read and written whole as a KeyLedger, while the name, free-key times and open
 * counts are single values. Every write method saves the file at once. Free-key and open-count
 * paths pass the crate id through KeyLedger.normalize; the keys section takes its ids from the
 * ledger.
 */
package com.garnedor.modules.crate;

import com.garnedor.GarneDorPlugin;
import com.garnedor.storage.YamlStore;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Persists per-player key balances, free-key timers and open counts in {@code crate-data.yml}.
 *
 * <pre>
 * players:
 *   &lt;uuid&gt;:
 *     name: ...
 *     keys:
 *       starter: 2
 *     free-key:
 *       starter: ...   # epoch millis of the last claimed free key
 *     opened:
 *       starter: 3
 * </pre>
 */
public final class CrateKeyStore {

    private final YamlStore store;

    public CrateKeyStore(GarneDorPlugin plugin) {
        this.store = new YamlStore(plugin, "crate-data.yml");
    }

    public void reload() {
        store.reload();
    }

    private String root(UUID playerId) {
        return "players." + playerId;
    }

    /** The player's whole key balance as a ledger. */
    public KeyLedger ledger(UUID playerId) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        // A missing player or keys section gives an empty ledger, and a non-numeric value reads as
        // 0.
        ConfigurationSection section = store.config().getConfigurationSection(root(playerId) + ".keys");
        if (section != null) {
            for (String crateId : section.getKeys(false)) {
                counts.put(crateId, section.getInt(crateId, 0));
            }
        }
        return new KeyLedger(counts);
    }

    /** Replaces the stored key balance with the ledger's contents. */
    public void saveLedger(UUID playerId, KeyLedger ledger) {
        // Clearing the whole keys section first also drops crates the ledger no longer holds, so
        // they vanish from the file rather than keeping stale counts.
        store.config().set(root(playerId) + ".keys", null);
        ledger.snapshot().forEach((crateId, amount) -> store.config().set(root(playerId) + ".keys." + crateId, amount));
        store.save();
    }

    /** Stores the player's name, saving only when it changed. */
    public void rememberName(UUID playerId, String name) {
        // Skips the save when the stored name already matches, and ignores a null name.
        if (name != null && !name.equals(store.config().getString(root(playerId) + ".name"))) {
            store.config().set(root(playerId) + ".name", name);
            store.save();
        }
    }

    /**
     * Last time (epoch millis) the player claimed a free key for this crate,
     * or {@code 0} if never.
     */
    public long lastFreeKey(UUID playerId, String crateId) {
        // Returns 0 whenever the path is absent, so a never-claimed crate reads as claimed at
        // epoch 0.
        return store.config().getLong(root(playerId) + ".free-key." + KeyLedger.normalize(crateId), 0L);
    }

    public void setLastFreeKey(UUID playerId, String crateId, long epochMillis) {
        store.config().set(root(playerId) + ".free-key." + KeyLedger.normalize(crateId), epochMillis);
        store.save();
    }

    /** How many times the player has opened this crate. */
    public int opened(UUID playerId, String crateId) {
        return store.config().getInt(root(playerId) + ".opened." + KeyLedger.normalize(crateId), 0);
    }

    public void incrementOpened(UUID playerId, String crateId) {
        String path = root(playerId) + ".opened." + KeyLedger.normalize(crateId);
        // Read, add one, write: an absent count starts from 0, so the first open stores 1.
        store.config().set(path, store.config().getInt(path, 0) + 1);
        store.save();
    }
}
