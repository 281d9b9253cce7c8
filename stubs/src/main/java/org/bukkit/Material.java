/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): the materials the plugin and its shipped files name. */
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, OAK_PLANKS, CHEST, ENDER_CHEST, BARREL,
    PAPER, BOOK, BARRIER, ARROW, CLOCK, NETHER_STAR, TRIPWIRE_HOOK, GRAY_DYE, LIME_DYE,
    BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE,
    BREAD, COOKED_BEEF, GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE, EXPERIENCE_BOTTLE,
    COAL, IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD, NETHERITE_INGOT,
    IRON_SWORD, DIAMOND_SWORD, DIAMOND_PICKAXE, ELYTRA, TOTEM_OF_UNDYING;

    public boolean isAir() {
        return this == AIR;
    }

    /** The material with this name, in any case, or null. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
