package com.garnedor.modules.daily;

import com.garnedor.reward.RewardBundle;
import com.garnedor.util.Items;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/**
 * A single day of the daily cycle: what it shows and what it pays out.
 */
public record DailyRewardDefinition(
        int day,
        Material icon,
        String displayName,
        String displayNameNl,
        List<String> lore,
        List<String> loreNl,
        RewardBundle give
) {

    public DailyRewardDefinition {
        icon = icon == null ? Material.CHEST : icon;
        lore = lore == null ? List.of() : List.copyOf(lore);
        loreNl = loreNl == null ? List.of() : List.copyOf(loreNl);
        give = give == null ? RewardBundle.EMPTY : give;
    }

    /** Parse one reward day from its config section. */
    public static DailyRewardDefinition parse(int day, ConfigurationSection section) {
        return new DailyRewardDefinition(
                day,
                Items.material(section.getString("icon"), Material.CHEST),
                section.getString("display-name"),
                section.getString("display-name-nl"),
                section.getStringList("lore"),
                section.getStringList("lore-nl"),
                RewardBundle.parse(section.getConfigurationSection("give"))
        );
    }

    /** The name in the given language, with a fall back to the default one. */
    public String name(String language) {
        if ("nl".equalsIgnoreCase(language) && displayNameNl != null && !displayNameNl.isBlank()) {
            return displayNameNl;
        }
        return displayName == null ? "" : displayName;
    }

    public List<String> loreFor(String language) {
        return "nl".equalsIgnoreCase(language) && !loreNl.isEmpty() ? loreNl : lore;
    }
}
