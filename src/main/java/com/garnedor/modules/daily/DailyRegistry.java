/*
 * Reads daily-rewards.yml into an ordered day cycle, a sorted map of streak bonuses and two
 * clamped settings. load clears everything and rebuilds it, once from the constructor and again on
 * each reload, and the getters return whatever the last load produced. DailyRewardDefinition
 * parses each day and bonus from its own section.
 */
package com.garnedor.modules.daily;

import com.garnedor.GarneDorPlugin;
import com.garnedor.storage.YamlStore;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Loads daily-rewards.yml: the repeating cycle of day rewards and the streak
 * bonuses keyed by streak days.
 */
public final class DailyRegistry {

    private final GarneDorPlugin plugin;
    private final YamlStore store;

    /** Day number in the cycle -> reward. */
    private final Map<Integer, DailyRewardDefinition> days = new LinkedHashMap<>();
    /** Streak days -> bonus reward. */
    private final Map<Integer, DailyRewardDefinition> milestones = new TreeMap<>();
    private int graceDays;
    private int menuRows;

    public DailyRegistry(GarneDorPlugin plugin) {
        this.plugin = plugin;
        this.store = new YamlStore(plugin, "daily-rewards.yml");
        load();
    }

    public void load() {
        store.reload();
        days.clear();
        milestones.clear();

        // Grace days are floored at 0 and menu rows clamped to 3 to 6, for example 8 becomes 6 and
        // 1 becomes 3.
        graceDays = Math.max(0, store.config().getInt("settings.grace-days", 0));
        menuRows = Math.min(6, Math.max(3, store.config().getInt("settings.menu-rows", 5)));

        ConfigurationSection daysSection = store.config().getConfigurationSection("days");
        if (daysSection == null) {
            plugin.getLogger().warning("daily-rewards.yml has no 'days:' section — /daily has nothing to give.");
        } else {
            // Days are numbered by their order in the file starting at 1, not by their keys: keys
            // a, b and c become days 1, 2 and 3. An entry that is not a section is skipped without
            // using up a number.
            int day = 1;
            for (String key : daysSection.getKeys(false)) {
                ConfigurationSection section = daysSection.getConfigurationSection(key);
                if (section == null) {
                    continue;
                }
                days.put(day, DailyRewardDefinition.parse(day, section));
                day++;
            }
        }

        ConfigurationSection bonusSection = store.config().getConfigurationSection("streak-bonuses");
        if (bonusSection != null) {
            // Bonus keys are trimmed and parsed as whole numbers of days. Zero or negative values
            // are dropped silently, and non-numeric keys log a warning.
            for (String key : bonusSection.getKeys(false)) {
                ConfigurationSection section = bonusSection.getConfigurationSection(key);
                if (section == null) {
                    continue;
                }
                try {
                    int streak = Integer.parseInt(key.trim());
                    if (streak > 0) {
                        milestones.put(streak, DailyRewardDefinition.parse(streak, section));
                    }
                } catch (NumberFormatException e) {
                    plugin.getLogger().warning("Ignoring streak bonus '" + key + "': not a number of days.");
                }
            }
        }
    }

    /** Length of the repeating cycle, at least 1. */
    public int cycleLength() {
        // Returns 1 for an empty cycle, so isEmpty is the way to detect that case.
        return Math.max(1, days.size());
    }

    public boolean isEmpty() {
        return days.isEmpty();
    }

    public DailyRewardDefinition day(int day) {
        return days.get(day);
    }

    public Collection<DailyRewardDefinition> allDays() {
        // A live view of the map's values in day order, so a later load changes what it holds.
        return days.values();
    }

    /** Every bonus whose milestone matches the given {@code streak}. */
    public Map<Integer, DailyRewardDefinition> milestonesFor(int streak) {
        // Walks the TreeMap in ascending order, so the result lists bonuses from the smallest
        // streak up.
        Map<Integer, DailyRewardDefinition> earned = new LinkedHashMap<>();
        milestones.forEach((every, definition) -> {
            if (DailyStreaks.isMilestone(streak, every)) {
                earned.put(every, definition);
            }
        });
        return earned;
    }

    public Map<Integer, DailyRewardDefinition> milestones() {
        // Map.copyOf returns an unmodifiable copy whose iteration order is not specified, unlike
        // the sorted source.
        return Map.copyOf(milestones);
    }

    public int graceDays() {
        return graceDays;
    }

    public int menuRows() {
        return menuRows;
    }
}
