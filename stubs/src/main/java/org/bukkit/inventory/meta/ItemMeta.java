/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): an item's display name, lore and enchantment glint. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * Bukkit makes ItemMeta an interface whose instances come from the item factory or an ItemStack,
 * while here it is a concrete final class that can be built with new.
 */
public final class ItemMeta implements Cloneable {

    private Component displayName;
    private List<Component> lore;
    private Boolean glint;

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public void setEnchantmentGlintOverride(Boolean glint) {
        this.glint = glint;
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.lore(lore);
        copy.glint = glint;
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && Objects.equals(displayName, meta.displayName)
                && Objects.equals(lore, meta.lore) && Objects.equals(glint, meta.glint);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, glint);
    }

    @Override
    public String toString() {
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        StringBuilder out = new StringBuilder();
        if (displayName != null) {
            out.append(" \"").append(plain.serialize(displayName)).append('"');
        }
        if (lore != null && !lore.isEmpty()) {
            out.append(" [").append(String.join(" / ", lore.stream().map(plain::serialize).toList())).append(']');
        }
        if (Boolean.TRUE.equals(glint)) {
            out.append(" (glow)");
        }
        return out.toString();
    }
}
