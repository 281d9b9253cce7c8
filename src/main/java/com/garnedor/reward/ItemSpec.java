package com.garnedor.reward;

import com.garnedor.util.Items;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * One item of a reward: a material, an amount range and an optional display name.
 *
 * <p>Written in YAML either as a map ({@code {material: DIAMOND, amount: 1-3, name: "&bShiny"}})
 * or as a short string ({@code "DIAMOND 2"}, {@code "IRON_INGOT 2-5"}, {@code "BREAD"}).
 *
 * @param material    the item type
 * @param minAmount   smallest amount given, at least 1
 * @param maxAmount   largest amount given, at least {@code minAmount}
 * @param displayName {@code &}-coloured name, or {@code null} for the vanilla name
 */
public record ItemSpec(Material material, int minAmount, int maxAmount, String displayName) {

    /** Parses the map form; {@code null} when the material or amount is malformed. */
    public static ItemSpec parse(Map<?, ?> map) {
        Object material = map.get("material");
        Object amount = map.get("amount");
        Object name = map.get("name");
        return build(material == null ? null : String.valueOf(material),
                amount == null ? "1" : String.valueOf(amount),
                name == null ? null : String.valueOf(name));
    }

    /** Parses the string form {@code "MATERIAL [amount|min-max]"}; {@code null} when malformed. */
    public static ItemSpec parse(String text) {
        String[] parts = text.trim().split("\\s+");
        if (parts.length > 2) {
            return null;
        }
        return build(parts[0], parts.length == 2 ? parts[1] : "1", null);
    }

    private static ItemSpec build(String materialName, String amount, String displayName) {
        Material material = Items.material(materialName, null);
        if (material == null) {
            return null;
        }
        int min;
        int max;
        try {
            String[] range = amount.trim().split("-", 2);
            min = Integer.parseInt(range[0].trim());
            max = range.length == 2 ? Integer.parseInt(range[1].trim()) : min;
        } catch (NumberFormatException e) {
            return null;
        }
        if (min < 1 || max < min) {
            return null;
        }
        return new ItemSpec(material, min, max, displayName);
    }

    /** A new stack with a random amount within {@code minAmount..maxAmount}. */
    public ItemStack create() {
        return stack(ThreadLocalRandom.current().nextInt(minAmount, maxAmount + 1));
    }

    /** The stack shown in menus: the largest amount, named. */
    public ItemStack preview() {
        return stack(maxAmount);
    }

    private ItemStack stack(int amount) {
        ItemStack stack = Items.of(material).name(displayName).build();
        stack.setAmount(amount);
        return stack;
    }
}
