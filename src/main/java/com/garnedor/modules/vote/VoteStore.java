package com.garnedor.modules.vote;

import com.garnedor.GarneDorPlugin;
import com.garnedor.storage.YamlStore;

import java.time.LocalDate;
import java.util.UUID;

/**
 * Persists per-player votes and the vote party counter in {@code vote-data.yml}.
 *
 * <pre>
 * party:
 *   count: 12
 * players:
 *   &lt;uuid&gt;:
 *     name: ...
 *     total: 30
 *     streak: 4
 *     streak-day: '2024-05-01' # ISO date the streak was last raised
 *     owed:
 *       votes: 1               # vote rewards whose items/xp/messages wait for the player
 *       streak-bonuses: 0      # the same for streak bonuses
 * </pre>
 */
public final class VoteStore {

    /** @param name              the last known player name, or {@code null}
     * @param total             how many votes the player cast
     * @param streak            the stored streak (days with a vote in a row)
     * @param streakDay         the local date the streak was last raised, or {@code null}
     * @param owedVotes         vote rewards whose online parts are still owed
     * @param owedStreakBonuses streak bonuses whose online parts are still owed */
    public record PlayerVotes(
            String name, int total, int streak, LocalDate streakDay, int owedVotes, int owedStreakBonuses) {

        public static final PlayerVotes EMPTY = new PlayerVotes(null, 0, 0, null, 0, 0);
    }

    private final YamlStore store;

    public VoteStore(GarneDorPlugin plugin) {
        this.store = new YamlStore(plugin, "vote-data.yml");
    }

    public void reload() {
        store.reload();
    }

    private String root(UUID playerId) {
        return "players." + playerId;
    }

    public PlayerVotes get(UUID playerId) {
        String base = root(playerId);
        if (!store.config().isConfigurationSection(base)) {
            return PlayerVotes.EMPTY;
        }
        return new PlayerVotes(
                store.config().getString(base + ".name"),
                Math.max(0, store.config().getInt(base + ".total", 0)),
                Math.max(0, store.config().getInt(base + ".streak", 0)),
                store.date(base + ".streak-day", "vote streak date"),
                Math.max(0, store.config().getInt(base + ".owed.votes", 0)),
                Math.max(0, store.config().getInt(base + ".owed.streak-bonuses", 0)));
    }

    public void save(UUID playerId, PlayerVotes data) {
        String base = root(playerId);
        store.config().set(base + ".name", data.name());
        store.config().set(base + ".total", data.total());
        store.config().set(base + ".streak", data.streak());
        store.config().set(base + ".streak-day", data.streakDay() == null ? null : data.streakDay().toString());
        store.config().set(base + ".owed.votes", data.owedVotes());
        store.config().set(base + ".owed.streak-bonuses", data.owedStreakBonuses());
        store.save();
    }

    /** Forgets the owed rewards of a player and saves. */
    public void clearOwed(UUID playerId) {
        store.config().set(root(playerId) + ".owed", null);
        store.save();
    }

    /** The vote party counter. */
    public int partyCount() {
        return Math.max(0, store.config().getInt("party.count", 0));
    }

    public void setPartyCount(int count) {
        store.config().set("party.count", count);
        store.save();
    }
}
