/*
 * Decides and performs daily claims by reading a player's stored record, checking it against the
 * local date with DailyStreaks, and taking the cycle length and grace window from the registry. A
 * successful claim pays the current cycle day, saves an advanced record, then pays each milestone
 * the registry returns for the new streak. Eligibility, the displayed streak and the countdown all
 * turn over at local midnight.
 */
package com.garnedor.modules.daily;

import com.garnedor.GarneDorPlugin;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * The day-by-day state machine: can this player claim, which day is next,
 * what do they get, which streak milestones did they cross.
 */
public final class DailyService {

    private final GarneDorPlugin plugin;
    private final DailyRegistry registry;
    private final DailyStore store;

    public DailyService(GarneDorPlugin plugin, DailyRegistry registry, DailyStore store) {
        this.plugin = plugin;
        this.registry = registry;
        this.store = store;
    }

    public DailyRegistry registry() {
        return registry;
    }

    public DailyStore store() {
        return store;
    }

    /**
     * Players with no saved section get DailyStore.PlayerDaily.EMPTY, never null.
     */
    public DailyStore.PlayerDaily progress(UUID playerId) {
        return store.get(playerId);
    }

    public boolean canClaim(UUID playerId) {
        // An empty registry blocks claiming even when the date check would pass.
        return !registry.isEmpty() && DailyStreaks.canClaim(store.get(playerId).lastClaim(), today());
    }

    /** The day number (1..cycle length) the next claim will be paid from. */
    public int nextDay(UUID playerId) {
        // With 7 days, cycleIndex 7 gives 7 % 7 + 1 = day 1 again.
        return DailyStreaks.cycleDay(store.get(playerId).cycleIndex(), registry.cycleLength());
    }

    public int currentStreak(UUID playerId) {
        DailyStore.PlayerDaily data = store.get(playerId);
        // A gap beyond 1 + graceDays reads as 0 without touching the stored value; e.g. last claim
        // 3 days ago with grace 1 gives 3 > 2, so 0.
        return DailyStreaks.displayStreak(data.lastClaim(), data.streak(), today(), registry.graceDays());
    }

    /** Seconds until the next reset, at {@link #resetTime()}. */
    public long secondsUntilNextClaim() {
        LocalDateTime now = LocalDateTime.now();
        // Counts to the next local midnight: at 23:00:00 this returns 3600.
        return Duration.between(now, LocalDate.now().plusDays(1).atStartOfDay()).getSeconds();
    }

    /** Attempt to claim. Pays the next day's reward and any crossed milestones. */
    public boolean claim(Player player) {
        UUID playerId = player.getUniqueId();
        if (registry.isEmpty()) {
            plugin.messages().send(player, "daily.not-configured");
            return false;
        }

        DailyStore.PlayerDaily data = store.get(playerId);
        LocalDate today = today();

        // A last claim dated today fails, so a second claim that day gets the countdown instead.
        if (!DailyStreaks.canClaim(data.lastClaim(), today)) {
            plugin.messages().send(player, "daily.already-claimed",
                    Map.of("time", plugin.formatDuration(player, secondsUntilNextClaim())));
            return false;
        }

        int day = DailyStreaks.cycleDay(data.cycleIndex(), registry.cycleLength());
        DailyRewardDefinition definition = registry.day(day);
        if (definition == null) {
            plugin.messages().send(player, "daily.not-configured");
            return false;
        }

        // Last claim yesterday with streak 4 yields 5; a gap past the grace window restarts at 1.
        int streak = DailyStreaks.nextStreak(data.lastClaim(), data.streak(), today, registry.graceDays());
        String language = plugin.messages().languageOf(player);

        definition.give().grant(plugin, player, Map.of(
                "day", String.valueOf(day),
                "streak", String.valueOf(streak)
        ));
        // With streak 5 and bestStreak 4, the saved best becomes 5.
        store.save(playerId, player.getName(), new DailyStore.PlayerDaily(
                today, data.cycleIndex() + 1, streak, Math.max(streak, data.bestStreak()), data.totalClaims() + 1));

        plugin.messages().send(player, "daily.claimed", Map.of(
                "day", String.valueOf(day),
                "reward", definition.name(language),
                "streak", String.valueOf(streak)));
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.2f);

        // Milestones are paid after the day's reward and save; each map key fills the "every"
        // placeholder.
        for (Map.Entry<Integer, DailyRewardDefinition> milestone : registry.milestonesFor(streak).entrySet()) {
            milestone.getValue().give().grant(plugin, player, Map.of("streak", String.valueOf(streak)));
            plugin.messages().send(player, "daily.milestone", Map.of(
                    "streak", String.valueOf(streak),
                    "reward", milestone.getValue().name(language),
                    "every", String.valueOf(milestone.getKey())));
        }

        plugin.getLogger().info("[daily] " + player.getName() + " claimed day "
                + day + " (streak " + streak + ").");
        return true;
    }

    /** The effective local date. */
    private LocalDate today() {
        // Uses the JVM default time zone, and every date check here goes through it.
        return LocalDate.now();
    }

    /** Midnight is the grid's reset moment. */
    public LocalTime resetTime() {
        return LocalTime.MIDNIGHT;
    }
}
