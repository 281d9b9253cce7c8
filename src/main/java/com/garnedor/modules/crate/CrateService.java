package com.garnedor.modules.crate;

import com.garnedor.GarneDorPlugin;
import com.garnedor.reward.CrateKeyGranter;
import com.garnedor.util.ClaimWindow;
import com.garnedor.util.Text;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Crate state, keys and rolling.
 */
public final class CrateService implements CrateKeyGranter {

    private final GarneDorPlugin plugin;
    private final CrateRegistry registry;
    private final CrateKeyStore store;
    private final Set<UUID> opening = new HashSet<>();

    /**
     * Creates the service.
     *
     * @param plugin the owning plugin
     * @param registry crate definitions
     * @param store the key ledger and free-key clocks
     */
    public CrateService(GarneDorPlugin plugin, CrateRegistry registry, CrateKeyStore store) {
        this.plugin = plugin;
        this.registry = registry;
        this.store = store;
    }

    public CrateRegistry registry() {
        return registry;
    }

    // ------------------------------------------------------------------
    // Keys
    // ------------------------------------------------------------------

    /** How many {@code crateId} keys the player holds. */
    public int keys(UUID playerId, String crateId) {
        return store.ledger(playerId).get(crateId);
    }

    /**
     * Adds keys to the player's ledger and, if the player is online, tells
     * them. Does nothing for a {@code null} player or a non-positive amount.
     */
    @Override
    public void giveKeys(UUID playerId, String crateId, int amount) {
        if (playerId == null || amount <= 0) {
            return;
        }
        KeyLedger ledger = store.ledger(playerId);
        ledger.add(crateId, amount);
        store.saveLedger(playerId, ledger);

        Player online = Bukkit.getPlayer(playerId);
        if (online != null) {
            plugin.messages().send(online, "crate.keys-received",
                    Map.of("amount", String.valueOf(amount),
                            "crate", crateDisplayNameFor(online, crateId)));
        }
    }

    /** Takes exactly one key. Used when a crate is opened. */
    public boolean consumeKey(UUID playerId, String crateId) {
        KeyLedger ledger = store.ledger(playerId);
        if (!ledger.consume(crateId, 1)) {
            return false;
        }
        store.saveLedger(playerId, ledger);
        return true;
    }

    /** Takes {@code amount} keys at once. */
    public boolean takeKeys(UUID playerId, String crateId, int amount) {
        KeyLedger ledger = store.ledger(playerId);
        if (!ledger.consume(crateId, amount)) {
            return false;
        }
        store.saveLedger(playerId, ledger);
        return true;
    }

    /** {@inheritDoc} Backed by the crate registry. */
    @Override
    public boolean hasCrate(String crateId) {
        return registry.crate(crateId) != null;
    }

    /** {@inheritDoc} English display name, or the id when the crate is unknown. */
    @Override
    public String crateDisplayName(String crateId) {
        CrateDefinition crate = registry.crate(crateId);
        return crate == null ? String.valueOf(crateId) : crate.displayName("en");
    }

    /** Display name in a viewer's language - for a player-facing message. */
    public String crateDisplayNameFor(CommandSender viewer, String crateId) {
        CrateDefinition crate = registry.crate(crateId);
        return crate == null ? String.valueOf(crateId)
                : crate.displayName(plugin.messages().languageOf(viewer));
    }

    // ------------------------------------------------------------------
    // Free keys
    // ------------------------------------------------------------------

    public boolean freeKeyReady(UUID playerId, CrateDefinition crate) {
        return crate.freeKeyEnabled()
                && ClaimWindow.isReady(store.lastFreeKey(playerId, crate.id()),
                crate.freeKeyIntervalMillis(), System.currentTimeMillis());
    }

    public long freeKeyRemainingSeconds(UUID playerId, CrateDefinition crate) {
        return ClaimWindow.remainingSeconds(store.lastFreeKey(playerId, crate.id()),
                crate.freeKeyIntervalMillis(), System.currentTimeMillis());
    }

    /**
     * Claims the free key, or tells the player why not.
     *
     * @return {@code true} if a key was granted
     */
    public boolean claimFreeKey(Player player, CrateDefinition crate) {
        if (!canUse(player, crate)) {
            plugin.messages().send(player, "error.no-permission");
            return false;
        }
        if (!crate.freeKeyEnabled()) {
            plugin.messages().send(player, "crate.free-key-unavailable",
                    Map.of("crate", crate.displayName(plugin.messages().languageOf(player))));
            return false;
        }
        if (!freeKeyReady(player.getUniqueId(), crate)) {
            plugin.messages().send(player, "crate.free-key-cooldown", Map.of(
                    "crate", crate.displayName(plugin.messages().languageOf(player)),
                    "time", plugin.formatDuration(player,
                            freeKeyRemainingSeconds(player.getUniqueId(), crate))));
            return false;
        }

        store.setLastFreeKey(player.getUniqueId(), crate.id(), System.currentTimeMillis());
        KeyLedger ledger = store.ledger(player.getUniqueId());
        ledger.add(crate.id(), crate.freeKeyAmount());
        store.saveLedger(player.getUniqueId(), ledger);
        store.rememberName(player.getUniqueId(), player.getName());

        plugin.messages().send(player, "crate.free-key-claimed", Map.of(
                "amount", String.valueOf(crate.freeKeyAmount()),
                "crate", crate.displayName(plugin.messages().languageOf(player))));
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.9f, 1.2f);
        return true;
    }

    /**
     * The first usable crate whose free key is ready to claim.
     *
     * @return a crate with a ready key, or {@code null}
     */
    public CrateDefinition nextFreeKeyCrate(Player player) {
        for (CrateDefinition crate : registry.crates()) {
            if (crate.freeKeyEnabled() && canUse(player, crate)
                    && freeKeyReady(player.getUniqueId(), crate)) {
                return crate;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------
    // Permission & opening
    // ------------------------------------------------------------------

    /** Whether the player may open {@code crate} at all. */
    public boolean canUse(Player player, CrateDefinition crate) {
        return crate.permission().isEmpty() || player.hasPermission(crate.permission());
    }

    public boolean isOpening(UUID playerId) {
        return opening.contains(playerId);
    }

    public void markOpening(UUID playerId, boolean value) {
        if (value) {
            opening.add(playerId);
        } else {
            opening.remove(playerId);
        }
    }

    /** Rolls a prize from the crate - pure weighted choice, nothing else. */
    public CrateReward roll(CrateDefinition crate) {
        return crate.table().roll(ThreadLocalRandom.current());
    }

    /**
     * Grants a prize and records the win: the per-crate opened counter, the
     * player's last-known name, the personal message and, for rarities flagged
     * to announce, a server-wide broadcast.
     */
    public void grant(Player player, CrateDefinition crate, CrateReward reward) {
        String language = plugin.messages().languageOf(player);
        String rewardName = colouredRewardName(player, reward);

        reward.give().grant(plugin, player, Map.of(
                "crate", crate.displayName(language), "reward", rewardName));

        store.incrementOpened(player.getUniqueId(), crate.id());
        store.rememberName(player.getUniqueId(), player.getName());

        plugin.messages().send(player, "crate.reward-received",
                Map.of("crate", crate.displayName(language), "reward", rewardName));

        // Rarities flagged to announce are broadcast to everyone else.
        CrateRarity rarity = registry.rarity(reward.rarityId());
        if (rarity.announce()) {
            for (Player viewer : Bukkit.getOnlinePlayers()) {
                if (viewer.equals(player)) {
                    continue;
                }
                // Each viewer reads it in their own language.
                plugin.messages().send(viewer, "crate.announce", Map.of(
                        "player", player.getName(),
                        "reward", colouredRewardName(viewer, reward),
                        "crate", crate.displayName(plugin.messages().languageOf(viewer))));
            }
        }

        plugin.getLogger().info("[crate] " + player.getName() + " opened " + crate.id()
                + " and won " + Text.stripColors(reward.name("en")) + " ("
                + reward.rarityId() + ").");
    }

    /**
     * The reward's name prefixed with its rarity colour, ready to show.
     *
     * @param viewer whose language the name is read in
     * @param reward the reward to name
     * @return the {@code &}-coloured name
     */
    public String colouredRewardName(CommandSender viewer, CrateReward reward) {
        return registry.rarity(reward.rarityId()).color() + reward.name(plugin.messages().languageOf(viewer));
    }

    /**
     * The localised rarity label, already prefixed with the rarity colour, as
     * used by the preview.
     */
    public String rarityLabel(CommandSender viewer, String rarityId) {
        String key = "crate.rarity." + KeyLedger.normalize(rarityId);
        String label = plugin.messages().text(viewer, key);
        if (label.startsWith("missing:")) {
            // A rarity the operator defined but has not added to the language file
            // still reads sensibly, rather than leaking an internal key.
            String id = KeyLedger.normalize(rarityId);
            label = id.isEmpty() ? "" : Character.toUpperCase(id.charAt(0)) + id.substring(1).replace('_', ' ');
        }
        return registry.rarity(rarityId).color() + label;
    }

    /** The colour code for a rarity, for callers that render their own label. */
    public String rarityColor(String rarityId) {
        return registry.rarity(rarityId).color();
    }

    /** Times the player has opened this crate. */
    public int openedCount(UUID playerId, String crateId) {
        return store.opened(playerId, crateId);
    }

    public CrateKeyStore store() {
        return store;
    }

    /** Chance as a display string, e.g. {@code 12%} or {@code 4.2%}. */
    public String chanceText(CrateDefinition crate, CrateReward reward) {
        double percent = crate.table().chancePercent(reward);
        return String.format(Locale.US, percent >= 10 ? "%.0f%%" : "%.1f%%", percent);
    }
}
