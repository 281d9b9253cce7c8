package com.garnedor.util;

import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Material lookup and a small builder for menu icons and reward items. */
public final class Items {

    private Items() {}

    /** The material named {@code name} in any case, or {@code fallback} for null, blank or unknown. */
    public static Material material(String name, Material fallback) {
        if (name == null || name.isBlank()) {
            return fallback;
        }
        Material material = Material.matchMaterial(name);
        return material == null ? fallback : material;
    }

    /** {@code DIAMOND_SWORD} as {@code Diamond Sword}. */
    public static String prettyName(Material material) {
        StringBuilder out = new StringBuilder();
        for (String word : material.name().toLowerCase(Locale.ROOT).split("_")) {
            if (!out.isEmpty()) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    public static Builder of(Material material) {
        return new Builder(material);
    }

    /** A named icon with lore. */
    public static ItemStack icon(Material material, String name, List<String> lore) {
        return of(material).name(name).lore(lore).build();
    }

    public static final class Builder {

        private final Material material;
        private String name;
        private List<String> lore = List.of();
        private boolean glow;

        private Builder(Material material) {
            this.material = material;
        }

        /** The display name, with {@code &} colours; null keeps the material's own name. */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder lore(List<String> lore) {
            this.lore = lore == null ? List.of() : lore;
            return this;
        }

        public Builder glow(boolean glow) {
            this.glow = glow;
            return this;
        }

        public ItemStack build() {
            ItemStack item = new ItemStack(material);
            ItemMeta meta = item.getItemMeta();
            if (name != null) {
                meta.displayName(Text.component(name));
            }
            if (!lore.isEmpty()) {
                meta.lore(lore.stream().map(Text::component).toList());
            }
            if (glow) {
                meta.setEnchantmentGlintOverride(true);
            }
            item.setItemMeta(meta);
            return item;
        }
    }
}
