package com.garnedor.modules.daily;

import com.garnedor.GarneDorPlugin;
import com.garnedor.storage.YamlStore;

import java.time.LocalDate;
import java.util.UUID;

/**
 * Persists per-player daily progress in {@code daily-data.yml}.
 *
 * <p>Dates are stored as ISO-8601 calendar dates.
 */
public final class DailyStore {

    /** @param lastClaim    the local date of the last claim, or {@code null}
     * @param cycleIndex   how many days of the cycle were claimed (the next pays this)
     * @param streak       the current streak
     * @param bestStreak   the highest streak ever reached
     * @param totalClaims  how many times the player has claimed */
    public record PlayerDaily(
            LocalDate lastClaim, int cycleIndex, int streak, int bestStreak, int totalClaims) {

        public static final PlayerDaily EMPTY = new PlayerDaily(null, 0, 0, 0, 0);
    }

    private final YamlStore store;

    public DailyStore(GarneDorPlugin plugin) {
        this.store = new YamlStore(plugin, "daily-data.yml");
    }

    public void reload() {
        store.reload();
    }

    private String root(UUID playerId) {
        return "players." + playerId;
    }

    public PlayerDaily get(UUID playerId) {
        String base = root(playerId);
        if (!store.config().isConfigurationSection(base)) {
            return PlayerDaily.EMPTY;
        }
        return new PlayerDaily(
                store.date(base + ".last-claim", "daily claim date"),
                Math.max(0, store.config().getInt(base + ".cycle-index", 0)),
                Math.max(0, store.config().getInt(base + ".streak", 0)),
                Math.max(0, store.config().getInt(base + ".best-streak", 0)),
                Math.max(0, store.config().getInt(base + ".total-claims", 0)));
    }

    public void save(UUID playerId, String playerName, PlayerDaily data) {
        String base = root(playerId);
        store.config().set(base + ".name", playerName);
        store.config().set(base + ".last-claim", data.lastClaim() == null ? null : data.lastClaim().toString());
        store.config().set(base + ".cycle-index", data.cycleIndex());
        store.config().set(base + ".streak", data.streak());
        store.config().set(base + ".best-streak", data.bestStreak());
        store.config().set(base + ".total-claims", data.totalClaims());
        store.save();
    }

    public boolean reset(UUID playerId) {
        if (!store.config().isConfigurationSection(root(playerId))) {
            return false;
        }
        store.config().set(root(playerId), null);
        store.save();
        return true;
    }
}
