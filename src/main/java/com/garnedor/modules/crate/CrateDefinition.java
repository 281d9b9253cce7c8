/*
 * Holds one crate's settings as read from a config section: localized names and lore, icon,
 * permission, free-key timing, opening-animation tuning and its rewards. parse reads each child of
 * the rewards section through CrateReward.parse, supplies defaults for absent keys and passes
 * everything to the private constructor. The constructor clamps the numbers, copies the lists and
 * builds a WeightedTable from each reward's weight. The fields are final and no setters exist.
 */
package com.garnedor.modules.crate;

import com.garnedor.util.Items;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/**
 * One crate type, fully parsed from its YAML block.
 *
 * <p>Holds presentation (names are resolved per language here), key/free-key rules,
 * animation tuning and the reward pool.
 */
public final class CrateDefinition {

    private final String id;
    private final String displayName;
    private final String displayNameNl;
    private final Material icon;
    private final List<String> lore;
    private final List<String> loreNl;
    private final String permission;
    private final boolean freeKeyEnabled;
    private final int freeKeyIntervalHours;
    private final int freeKeyAmount;
    private final boolean animationEnabled;
    private final int animationSteps;
    private final int animationIntervalTicks;
    private final List<CrateReward> rewards;
    /**
     * Filled once in the constructor, with each reward added at its own weight in reward order.
     */
    private final WeightedTable<CrateReward> table;

    private CrateDefinition(String id, String displayName, String displayNameNl, Material icon, List<String> lore,
                            List<String> loreNl, String permission, boolean freeKeyEnabled,
                            int freeKeyIntervalHours, int freeKeyAmount, boolean animationEnabled,
                            int animationSteps, int animationIntervalTicks, List<CrateReward> rewards) {
        this.id = id;
        this.displayName = displayName;
        this.displayNameNl = displayNameNl;
        this.icon = icon;
        // List.copyOf keeps later changes to the parsed lists from reaching this object, and it
        // rejects null elements.
        this.lore = List.copyOf(lore);
        this.loreNl = List.copyOf(loreNl);
        this.permission = permission;
        this.freeKeyEnabled = freeKeyEnabled;
        // Clamps: interval and amount are at least 1, steps at least 4, ticks at least 1. A
        // configured interval of 0 becomes 1 hour, and 2 steps become 4.
        this.freeKeyIntervalHours = Math.max(1, freeKeyIntervalHours);
        this.freeKeyAmount = Math.max(1, freeKeyAmount);
        this.animationEnabled = animationEnabled;
        this.animationSteps = Math.max(4, animationSteps);
        this.animationIntervalTicks = Math.max(1, animationIntervalTicks);
        this.rewards = List.copyOf(rewards);
        this.table = new WeightedTable<>();
        for (CrateReward reward : this.rewards) {
            table.add(reward, reward.weight());
        }
    }

    public static CrateDefinition parse(String id, ConfigurationSection section) {
        List<CrateReward> rewards = new ArrayList<>();
        ConfigurationSection rewardsSection = section.getConfigurationSection("rewards");
        if (rewardsSection != null) {
            // getKeys(false) returns only direct children. A child that is a plain value rather
            // than a section is skipped.
            for (String rewardId : rewardsSection.getKeys(false)) {
                ConfigurationSection rewardSection = rewardsSection.getConfigurationSection(rewardId);
                if (rewardSection != null) {
                    rewards.add(CrateReward.parse(rewardId, rewardSection));
                }
            }
        }
        return new CrateDefinition(
                id.toLowerCase(Locale.ROOT),
                section.getString("display-name", id),
                section.getString("display-name-nl"),
                Items.material(section.getString("icon"), Material.CHEST),
                section.getStringList("lore"),
                section.getStringList("lore-nl"),
                section.getString("permission", ""),
                section.getBoolean("free-key.enabled", false),
                section.getInt("free-key.interval-hours", 24),
                section.getInt("free-key.amount", 1),
                section.getBoolean("animation.enabled", true),
                section.getInt("animation.steps", 24),
                section.getInt("animation.interval-ticks", 2),
                rewards);
    }

    public String id() {
        return id;
    }

    /** Display name in {@code language}. */
    public String displayName(String language) {
        // The Dutch name is used only when the language is nl, in any case, and a non-blank Dutch
        // name exists. Otherwise the default name is used, or the id if that name is blank.
        if ("nl".equalsIgnoreCase(language) && displayNameNl != null && !displayNameNl.isBlank()) {
            return displayNameNl;
        }
        return displayName == null || displayName.isBlank() ? id : displayName;
    }

    public List<String> lore(String language) {
        // The Dutch lore is used only if it has lines; an empty lore-nl list falls back to the
        // default lore.
        return "nl".equalsIgnoreCase(language) && !loreNl.isEmpty() ? loreNl : lore;
    }

    public Material icon() {
        return icon;
    }

    public String permission() {
        // Never returns null; parse supplies an empty string when no permission is set.
        return permission == null ? "" : permission;
    }

    public boolean freeKeyEnabled() {
        return freeKeyEnabled;
    }

    public long freeKeyIntervalMillis() {
        // The long literal makes the product long, so no int overflow occurs: 24 hours gives
        // 86,400,000 ms.
        return freeKeyIntervalHours * 3_600_000L;
    }

    public int freeKeyIntervalHours() {
        return freeKeyIntervalHours;
    }

    public int freeKeyAmount() {
        return freeKeyAmount;
    }

    public boolean animationEnabled() {
        return animationEnabled;
    }

    public int animationSteps() {
        return animationSteps;
    }

    public int animationIntervalTicks() {
        return animationIntervalTicks;
    }

    public List<CrateReward> rewards() {
        return rewards;
    }

    public WeightedTable<CrateReward> table() {
        return table;
    }

    public boolean hasRewards() {
        return !rewards.isEmpty();
    }
}
