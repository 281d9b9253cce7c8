package com.garnedor.modules.vote;

import com.garnedor.GarneDorPlugin;
import com.garnedor.modules.daily.DailyStreaks;
import com.garnedor.reward.RewardBundle;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Turns a vote into rewards: the vote reward, the streak bonus on every
 * {@code streak-bonus.every}-th day in a row, and the communal vote party.
 *
 * <p>Players who are offline get the offline-safe parts (keys, commands) at
 * once; the rest is owed and paid by {@link VoteJoinListener} on their next join.
 */
public final class VoteService {

    /** Missed days a vote streak survives: none. */
    private static final int GRACE_DAYS = 0;

    private final GarneDorPlugin plugin;
    private final VoteStore store;

    public VoteService(GarneDorPlugin plugin, VoteStore store) {
        this.plugin = plugin;
        this.store = store;
    }

    public VoteStore store() {
        return store;
    }

    /** The vote sites from {@code vote.links}. */
    public List<String> links() {
        return plugin.getConfig().getStringList("vote.links");
    }

    public VoteStore.PlayerVotes votes(UUID playerId) {
        return store.get(playerId);
    }

    /** The player's vote streak; a broken streak reads as 0. */
    public int currentStreak(UUID playerId) {
        VoteStore.PlayerVotes data = store.get(playerId);
        return DailyStreaks.displayStreak(data.streakDay(), data.streak(), LocalDate.now(), GRACE_DAYS);
    }

    public int streakBonusEvery() {
        return plugin.getConfig().getInt("vote.streak-bonus.every", 7);
    }

    /** Votes left until the next party, or {@code -1} when the party is switched off. */
    public int partyRemaining() {
        if (!plugin.getConfig().getBoolean("vote.party.enabled", true)) {
            return -1;
        }
        return VoteParty.remaining(store.partyCount(), partyVotesNeeded());
    }

    public int partyVotesNeeded() {
        return Math.max(1, plugin.getConfig().getInt("vote.party.votes-needed", 50));
    }

    RewardBundle voteReward() {
        return RewardBundle.parse(plugin.getConfig().getConfigurationSection("vote.reward"));
    }

    RewardBundle streakBonusReward() {
        return RewardBundle.parse(plugin.getConfig().getConfigurationSection("vote.streak-bonus.reward"));
    }

    /** Records and rewards one vote. Must run on the main thread. */
    public void handleVote(String username, String serviceName) {
        Player online = Bukkit.getPlayerExact(username);
        OfflinePlayer target = online != null ? online : Bukkit.getOfflinePlayerIfCached(username);
        if (target == null) {
            plugin.getLogger().info("[vote] Skipped a vote from " + serviceName
                    + " for unknown player '" + username + "'.");
            return;
        }
        UUID playerId = target.getUniqueId();
        String name = target.getName() != null ? target.getName() : username;

        VoteStore.PlayerVotes data = store.get(playerId);
        LocalDate today = LocalDate.now();
        int total = data.total() + 1;
        int streak = data.streak();
        LocalDate streakDay = data.streakDay();
        boolean milestone = false;
        if (DailyStreaks.canClaim(streakDay, today)) {
            streak = DailyStreaks.nextStreak(streakDay, streak, today, GRACE_DAYS);
            streakDay = today;
            milestone = DailyStreaks.isMilestone(streak, streakBonusEvery());
        }
        Map<String, String> placeholders = Map.of(
                "service", serviceName,
                "total", String.valueOf(total),
                "streak", String.valueOf(streak));

        int owedVotes = data.owedVotes()
                + (grant(voteReward(), online, target, placeholders, "vote.thanks") ? 1 : 0);
        int owedStreakBonuses = data.owedStreakBonuses()
                + (milestone && grant(streakBonusReward(), online, target, placeholders, "vote.streak-bonus") ? 1 : 0);

        store.save(playerId, new VoteStore.PlayerVotes(name, total, streak, streakDay, owedVotes, owedStreakBonuses));
        plugin.getLogger().info("[vote] " + name + " voted on " + serviceName
                + " (total " + total + ", streak " + streak + ").");

        addPartyVote();
    }

    /**
     * Grants a reward in full to an online player, with the message; an offline one gets the
     * offline-safe parts at once. Returns whether the rest is owed until the player joins.
     */
    private boolean grant(RewardBundle reward, Player online, OfflinePlayer target,
                          Map<String, String> placeholders, String messageKey) {
        if (online == null) {
            return reward.grantOffline(plugin, target, placeholders, true);
        }
        reward.grant(plugin, online, placeholders);
        plugin.messages().send(online, messageKey, placeholders);
        return false;
    }

    /** Feeds the vote party, broadcasting progress and paying out when it is reached. */
    private void addPartyVote() {
        if (!plugin.getConfig().getBoolean("vote.party.enabled", true)) {
            return;
        }
        int needed = partyVotesNeeded();
        VoteParty.Progress progress = VoteParty.addVote(store.partyCount(), needed,
                plugin.getConfig().getInt("vote.party.announce-every", 10));
        store.setPartyCount(progress.count());

        Map<String, String> placeholders = Map.of(
                "remaining", String.valueOf(progress.remaining()),
                "needed", String.valueOf(needed));
        if (progress.announce()) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                plugin.messages().send(player, "vote.party-progress", placeholders);
            }
        }
        if (progress.reached()) {
            RewardBundle reward = RewardBundle.parse(plugin.getConfig().getConfigurationSection("vote.party.reward"));
            for (Player player : Bukkit.getOnlinePlayers()) {
                reward.grant(plugin, player, placeholders);
                plugin.messages().send(player, "vote.party-reached", placeholders);
            }
            plugin.getLogger().info("[vote] Vote party reached (" + needed + " votes).");
        }
    }
}
