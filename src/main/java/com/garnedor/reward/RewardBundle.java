/*
 * Defines one reward package, read tolerantly from a configuration section and granted to a player
 * in whole or in two halves. Items, experience, levels and messages need the player online. Crate
 * keys and console commands only need the player's id and name. grantOffline hands out keys and,
 * when asked, commands, then reports through needsOnlinePlayer whether the online half is still
 * owed. That online half is exactly what grantOnlineParts covers, so a caller can finish the grant
 * later without repeating keys or commands.
 */
package com.garnedor.reward;

import com.garnedor.GarneDorPlugin;
import com.garnedor.util.Text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One reward package: a list of items, an amount of experience and levels, crate
 * keys, console commands and messages.
 */
public record RewardBundle(
        List<ItemSpec> items,
        int xp,
        int levels,
        Map<String, Integer> keys,
        List<String> commands,
        List<String> messages) {

    public static final RewardBundle EMPTY =
            new RewardBundle(List.of(), 0, 0, Map.of(), List.of(), List.of());

    /**
     * Copies the collections so the record stays immutable and replaces null with an empty
     * collection. List.copyOf and Map.copyOf reject null elements, so no list may contain null.
     */
    public RewardBundle {
        items = items == null ? List.of() : List.copyOf(items);
        keys = keys == null ? Map.of() : Map.copyOf(keys);
        commands = commands == null ? List.of() : List.copyOf(commands);
        messages = messages == null ? List.of() : List.copyOf(messages);
        // Negative experience or levels are clamped to 0, which lets isEmpty and needsOnlinePlayer
        // treat zero as "nothing to give".
        xp = Math.max(0, xp);
        levels = Math.max(0, levels);
    }

    /**
     * Parses a reward section. Tolerant: a missing section yields {@link #EMPTY},
     * malformed entries are skipped.
     */
    public static RewardBundle parse(ConfigurationSection section) {
        if (section == null) return EMPTY;

        List<ItemSpec> items = new ArrayList<>();
        for (Object raw : section.getList("items", List.of())) {
            // An entry may be a map or a plain string. Any other type, or a spec that
            // ItemSpec.parse returns as null, is dropped without an error.
            ItemSpec spec = raw instanceof Map<?, ?> map
                    ? ItemSpec.parse(map) : raw instanceof String string ? ItemSpec.parse(string) : null;
            if (spec != null) items.add(spec);
        }

        Map<String, Integer> keys = new LinkedHashMap<>();
        ConfigurationSection keySection = section.getConfigurationSection("keys");
        if (keySection != null) {
            for (String crateId : keySection.getKeys(false)) {
                int amount = keySection.getInt(crateId, 0);
                // Crate ids are lower-cased and only positive amounts are kept. For example,
                // "Vote: 0" is skipped and "Vote: 3" becomes vote=3.
                if (amount > 0) keys.put(crateId.toLowerCase(Locale.ROOT), amount);
            }
        }

        return new RewardBundle(
                items,
                section.getInt("xp", 0),
                section.getInt("levels", 0),
                keys,
                section.getStringList("commands"),
                section.getStringList("messages"));
    }

    public boolean isEmpty() {
        return items.isEmpty() && xp == 0 && levels == 0
                && keys.isEmpty() && commands.isEmpty() && messages.isEmpty();
    }

    /** {@code true} when any part needs a live player. */
    public boolean needsOnlinePlayer() {
        // Keys and commands are left out because grantOffline can deliver them without the player
        // being online.
        return !items.isEmpty() || xp > 0 || levels > 0 || !messages.isEmpty();
    }

    /** Grants everything (items, xp, keys, commands, messages) to an online player. */
    public void grant(GarneDorPlugin plugin, Player player, Map<String, String> placeholders) {
        grantOnlineParts(plugin, player, placeholders);
        // Keys and commands come after the online parts. Commands receive the same placeholder map
        // with "player" added.
        grantKeys(plugin, player.getUniqueId());
        runCommands(plugin, withPlayer(placeholders, player.getName()), player.getName());
    }

    /** Grants only the parts that need a live player (items, xp, messages). */
    public void grantOnlineParts(GarneDorPlugin plugin, Player player,
                                 Map<String, String> placeholders) {
        Map<String, String> map = withPlayer(placeholders, player.getName());
        for (ItemSpec spec : items) {
            ItemStack stack = spec.create();
            // addItem returns whatever did not fit in the inventory, and that overflow is dropped
            // at the player's feet so nothing is lost.
            player.getInventory().addItem(stack).values().forEach(leftover ->
                    player.getWorld().dropItemNaturally(player.getLocation(), leftover));
        }
        if (xp > 0) player.giveExp(xp);
        if (levels > 0) player.giveExpLevels(levels);
        for (String message : messages) {
            player.sendMessage(Text.component(Text.replace(message, map)));
        }
    }

    /**
     * Grants the offline-safe parts (keys, console commands). Returns {@code true}
     * when something still needs a live player (items/xp/messages).
     */
    public boolean grantOffline(GarneDorPlugin plugin, OfflinePlayer player,
                                Map<String, String> placeholders, boolean runCommands) {
        grantKeys(plugin, player.getUniqueId());
        String name = player.getName();
        // An offline player whose name is unknown gets no commands, because the commands need a
        // name to substitute.
        if (runCommands && name != null) {
            runCommands(plugin, withPlayer(placeholders, name), name);
        }
        return needsOnlinePlayer();
    }

    private void grantKeys(GarneDorPlugin plugin, UUID playerId) {
        if (keys.isEmpty()) return;
        // When no CrateKeyGranter service is registered, all keys in this bundle are skipped and
        // one warning is logged for each grant call.
        plugin.services().get(CrateKeyGranter.class).ifPresentOrElse(granter ->
                        keys.forEach((crateId, amount) -> granter.giveKeys(playerId, crateId, amount)),
                () -> plugin.getLogger().warning(
                        "A reward grants crate keys but the 'crates' module is disabled — keys were skipped."));
    }

    private void runCommands(GarneDorPlugin plugin, Map<String, String> map, String playerName) {
        for (String command : commands) {
            if (command == null || command.isBlank()) continue;
            // Lines are trimmed, run through the placeholder map, and then any literal "%player%"
            // is substituted. For example, "give %player% diamond 1" for player Steve becomes
            // "give Steve diamond 1".
            String line = Text.replace(command.trim(), map).replace("%player%", playerName);
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
        }
    }

    private static Map<String, String> withPlayer(Map<String, String> placeholders, String playerName) {
        Map<String, String> map = new LinkedHashMap<>();
        if (placeholders != null) map.putAll(placeholders);
        // This is put after the caller's entries, so it overrides any "player" value the caller
        // passed.
        map.put("player", playerName);
        return map;
    }

    /** Resolved stacks for a preview GUI, config order preserved. */
    public List<ItemStack> previewItems() {
        return items.stream().map(ItemSpec::preview).toList();
    }
}
