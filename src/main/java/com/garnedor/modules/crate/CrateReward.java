package com.garnedor.modules.crate;

import com.garnedor.reward.ItemSpec;
import com.garnedor.reward.RewardBundle;
import com.garnedor.util.Items;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/**
 * A single entry in a crate table.
 *
 * <p>The <em>display</em> (icon, name and lore) is separate from the
 * <em>give</em> (a full reward bundle) that is dealt on a win.</p>
 *
 * @param id reward id
 * @param rarityId key into the rarity palette
 * @param weight relative weight inside its crate
 * @param icon displayed material
 * @param displayName display name, or {@code null}
 * @param displayNameNl Dutch name, or {@code null}
 * @param lore default lore lines
 * @param loreNl Dutch lore lines
 * @param give the bundle dealt on a win
 */
public record CrateReward(String id, String rarityId, int weight, Material icon,
                          String displayName, String displayNameNl,
                          List<String> lore, List<String> loreNl,
                          RewardBundle give) {

    public CrateReward {
        id = id == null ? "reward" : id.toLowerCase(Locale.ROOT);
        rarityId = rarityId == null ? "common" : rarityId.toLowerCase(Locale.ROOT);
        weight = Math.max(1, weight);
        lore = lore == null ? List.of() : List.copyOf(lore);
        loreNl = loreNl == null ? List.of() : List.copyOf(loreNl);
        give = give == null ? RewardBundle.EMPTY : give;
    }

    /** Parses an entry from {@code crates.yml}. */
    public static CrateReward parse(String id, ConfigurationSection section) {
        RewardBundle bundle = RewardBundle.parse(section.getConfigurationSection("give"));

        ConfigurationSection display = section.getConfigurationSection("display");
        Material icon = null;
        String nameBase = null;
        String nameNl = null;
        List<String> loreBase = List.of();
        List<String> loreNl = List.of();
        if (display != null) {
            icon = Items.material(display.getString("icon"), null);
            nameBase = display.getString("name");
            nameNl = display.getString("name-nl");
            loreBase = display.getStringList("lore");
            loreNl = display.getStringList("lore-nl");
        }
        if (icon == null) {
            // No explicit icon: mirror the first concrete item so the prize is
            // still recognisable, otherwise fall back to a generic reward paper.
            icon = bundle.items().isEmpty() ? Material.PAPER : bundle.items().get(0).material();
        }
        return new CrateReward(id, section.getString("rarity", "common"),
                section.getInt("weight", 1), icon, nameBase, nameNl,
                loreBase, loreNl, bundle);
    }

    public String name(String language) {
        if ("nl".equalsIgnoreCase(language) && displayNameNl != null && !displayNameNl.isBlank()) {
            return displayNameNl;
        }
        return displayName == null || displayName.isBlank() ? id : displayName;
    }

    /** The lore lines for a language, falling back to the default lore. */
    public List<String> loreFor(String language) {
        if ("nl".equalsIgnoreCase(language) && !loreNl.isEmpty()) {
            return loreNl;
        }
        return lore;
    }

    /**
     * Renders the prize as an inventory item with the given, already coloured
     * name and {@code extraLore} appended.
     */
    public ItemStack icon(String language, String coloredName, List<String> extraLore) {
        List<String> lore = new ArrayList<>(loreFor(language));
        if (extraLore != null) {
            lore.addAll(extraLore);
        }
        return Items.of(icon).name(coloredName).lore(lore).build();
    }

    public boolean hasItems() {
        return !give().items().isEmpty();
    }

    /** The first item of the bundle, or {@code null} when there is none. */
    public ItemSpec firstItem() {
        return give().items().isEmpty() ? null : give().items().get(0);
    }
}
