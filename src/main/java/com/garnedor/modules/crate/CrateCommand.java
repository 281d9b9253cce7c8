/*
 * Parses /crate arguments, sends each subcommand to CrateService, PhysicalCrateService or one of
 * the crate menus, and supplies tab completion. Player subcommands need a player sender and
 * garnedor.crate.use. Admin subcommands need garnedor.crate.admin. A failure throws
 * CommandException carrying a message key and placeholders, which ends the subcommand at that
 * point. Every crate name the user types goes through requireCrate, so a missing or unknown crate
 * stops the command before the service is called.
 */
package com.garnedor.modules.crate;

import com.garnedor.GarneDorPlugin;
import com.garnedor.command.AbstractCommand;
import com.garnedor.command.CommandException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /crate} command.
 *
 * <pre>
 *   /crate                       open the crate hub menu
 *   /crate open &lt;crate&gt;           open a crate
 *   /crate preview &lt;crate&gt;        browse the rewards
 *   /crate keys                  list the keys you hold
 *   /crate claim [crate]         claim a due free key (auto-picks if omitted)
 *   /crate list                  list crates
 *   /crate givekey &lt;player&gt; &lt;crate&gt; &lt;amount&gt;   admin
 *   /crate takekey &lt;player&gt; &lt;crate&gt; &lt;amount&gt;   admin
 *   /crate setblock &lt;crate&gt;       admin
 *   /crate removeblock           admin
 *   /crate reload                admin
 * </pre>
 */
public final class CrateCommand extends AbstractCommand {

    /**
     * Offered to everyone as first-argument completions; complete appends ADMIN_SUBS only for
     * senders who hold the admin permission.
     */
    private static final List<String> PLAYER_SUBS = List.of("open", "preview", "keys", "claim", "list");
    private static final List<String> ADMIN_SUBS = List.of("givekey", "takekey", "setblock", "removeblock", "reload");

    private final CrateService service;
    private final PhysicalCrateService physical;

    public CrateCommand(GarneDorPlugin plugin, CrateService service, PhysicalCrateService physical) {
        super(plugin);
        this.service = service;
        this.physical = physical;
    }

    @Override
    protected void run(CommandSender sender, String[] args) throws CommandException {
        // A bare /crate opens the hub menu, so it also needs a player sender and the use
        // permission.
        if (args.length == 0) {
            Player player = requirePlayer(sender);
            requirePermission(player, "garnedor.crate.use");
            new CrateMenu(plugin, service, player).open(player);
            return;
        }
        // Subcommand names are matched case-insensitively under a fixed locale. Anything
        // unrecognised sends the usage lines instead of an error.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "open" -> open(sender, args);
            case "preview" -> preview(sender, args);
            case "keys" -> keys(sender);
            case "claim" -> claim(sender, args);
            case "list" -> list(sender);
            case "givekey" -> changeKeys(sender, args, true);
            case "takekey" -> changeKeys(sender, args, false);
            case "setblock" -> setBlock(sender, args);
            case "removeblock" -> removeBlock(sender);
            case "reload" -> reload(sender);
            default -> plugin.messages().sendList(sender, "crate.usage", Map.of());
        }
    }

    private void open(CommandSender sender, String[] args) throws CommandException {
        Player player = requirePlayer(sender);
        requirePermission(player, "garnedor.crate.use");
        // The crate is the second word, index 1, as in /crate open starter.
        CrateOpeningMenu.start(plugin, service, player, requireCrate(sender, args, 1));
    }

    private void preview(CommandSender sender, String[] args) throws CommandException {
        Player player = requirePlayer(sender);
        requirePermission(player, "garnedor.crate.use");
        new CratePreviewMenu(plugin, service, player, requireCrate(sender, args, 1)).open(player);
    }

    private void keys(CommandSender sender) throws CommandException {
        Player player = requirePlayer(sender);
        requirePermission(player, "garnedor.crate.use");
        KeyLedger ledger = service.store().ledger(player.getUniqueId());
        // An empty ledger gets a single keys-none message instead of a header with no lines.
        if (ledger.isEmpty()) {
            plugin.messages().send(player, "crate.keys-none");
            return;
        }
        plugin.messages().send(player, "crate.keys-header");
        // One line per crate, in the order of the ledger snapshot, with each crate name resolved
        // for this player by the service.
        ledger.snapshot().forEach((crateId, amount) -> plugin.messages().send(player, "crate.keys-line",
                Map.of("crate", service.crateDisplayNameFor(player, crateId), "amount", String.valueOf(amount))));
    }

    private void claim(CommandSender sender, String[] args) throws CommandException {
        Player player = requirePlayer(sender);
        requirePermission(player, "garnedor.crate.use");
        // With a crate argument, that crate is used and must exist. Without one, the service picks
        // the next crate with a due free key, which may be null.
        CrateDefinition crate = args.length > 1
                ? requireCrate(sender, args, 1)
                : service.nextFreeKeyCrate(player);
        // Null can only come from the auto-pick, because requireCrate throws instead of returning
        // null.
        if (crate == null) {
            plugin.messages().send(player, "crate.free-key-none");
            return;
        }
        service.claimFreeKey(player, crate);
    }

    private void list(CommandSender sender) {
        // No player sender is needed, so the console can list crates too. Names are shown in the
        // sender's language.
        if (service.registry().isEmpty()) {
            plugin.messages().send(sender, "crate.list-empty");
            return;
        }
        plugin.messages().send(sender, "crate.list-header");
        for (CrateDefinition crate : service.registry().crates()) {
            plugin.messages().send(sender, "crate.list-line", Map.of(
                    "id", crate.id(),
                    "crate", crate.displayName(plugin.messages().languageOf(sender)),
                    "rewards", String.valueOf(crate.rewards().size())));
        }
    }

    private void changeKeys(CommandSender sender, String[] args, boolean give) throws CommandException {
        requirePermission(sender, "garnedor.crate.admin");
        // Both givekey and takekey need a player, a crate and an amount; for example, /crate
        // givekey <name> starter 5 has four arguments.
        if (args.length < 4) {
            throw new CommandException(give ? "crate.givekey-usage" : "crate.takekey-usage");
        }
        OfflinePlayer target = resolvePlayer(args[1]);
        CrateDefinition crate = requireCrate(sender, args, 2);
        // Amounts below 1 are raised to 1, so 0 or -3 give or take a single key.
        int amount = Math.max(1, parseInt(args[3]));
        if (give) {
            service.giveKeys(target.getUniqueId(), crate.id(), amount);
            plugin.messages().send(sender, "crate.given", Map.of(
                    "amount", String.valueOf(amount),
                    "crate", crate.displayName(plugin.messages().languageOf(sender)),
                    "player", String.valueOf(target.getName())));
        } else {
            // When takeKeys returns false, take-failed is thrown and the success message is
            // skipped.
            if (!service.takeKeys(target.getUniqueId(), crate.id(), amount)) {
                throw new CommandException("crate.take-failed", Map.of(
                        "player", String.valueOf(target.getName()),
                        "crate", crate.displayName(plugin.messages().languageOf(sender))));
            }
            plugin.messages().send(sender, "crate.taken", Map.of(
                    "amount", String.valueOf(amount),
                    "crate", crate.displayName(plugin.messages().languageOf(sender)),
                    "player", String.valueOf(target.getName())));
        }
    }

    private void setBlock(CommandSender sender, String[] args) throws CommandException {
        Player player = requirePlayer(sender);
        requirePermission(player, "garnedor.crate.admin");
        CrateDefinition crate = requireCrate(sender, args, 1);
        Block block = targetBlock(player);
        // Null means nothing but air lies within reach 6; see targetBlock.
        if (block == null) {
            throw new CommandException("crate.block-no-target");
        }
        // A false result from bind is reported with the unknown-crate message.
        if (!physical.bind(block, crate.id())) {
            throw new CommandException("crate.unknown", Map.of("crate", crate.id()));
        }
        plugin.messages().send(player, "crate.block-bound", Map.of(
                "crate", crate.displayName(plugin.messages().languageOf(player)),
                "x", String.valueOf(block.getX()),
                "y", String.valueOf(block.getY()),
                "z", String.valueOf(block.getZ())));
    }

    private void removeBlock(CommandSender sender) throws CommandException {
        Player player = requirePlayer(sender);
        requirePermission(player, "garnedor.crate.admin");
        Block block = targetBlock(player);
        // Having no target and aiming at a block with no binding both give the same block-none
        // message.
        if (block == null || !physical.unbind(block)) {
            throw new CommandException("crate.block-none");
        }
        plugin.messages().send(player, "crate.block-removed");
    }

    private void reload(CommandSender sender) throws CommandException {
        requirePermission(sender, "garnedor.crate.admin");
        // Crate definitions reload first, then stored key data, then physical blocks. The reply
        // reports the crate and block counts read after all three.
        service.registry().load();
        service.store().reload();
        physical.reload();
        plugin.messages().send(sender, "crate.reloaded",
                Map.of("crates", String.valueOf(service.registry().crates().size()),
                        "blocks", String.valueOf(physical.count())));
    }

    private CrateDefinition requireCrate(CommandSender sender, String[] args, int index) throws CommandException {
        // index is the position of the crate word; givekey uses index 2, so at least three
        // arguments are required.
        if (args.length <= index) {
            throw new CommandException("crate.specify");
        }
        CrateDefinition crate = service.registry().crate(args[index]);
        if (crate == null) {
            throw new CommandException("crate.unknown", Map.of("crate", args[index]));
        }
        return crate;
    }

    /** Resolves a player by exact name, falling back to the offline cache for admin grants. */
    private OfflinePlayer resolvePlayer(String name) throws CommandException {
        // An exact online match comes first. Otherwise only players already in the server's
        // offline cache are accepted, and any other name ends in player-not-found.
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) {
            return online;
        }
        OfflinePlayer cached = Bukkit.getOfflinePlayerIfCached(name);
        if (cached != null) {
            return cached;
        }
        throw new CommandException("error.player-not-found", Map.of("player", name));
    }

    /** The block the player is looking at, within reach 6, or {@code null} for air. */
    private Block targetBlock(Player player) {
        Block block = player.getTargetBlockExact(6);
        // A ray that hits air also counts as no target, so callers only need the null check.
        return block == null || block.getType().isAir() ? null : block;
    }

    @Override
    protected List<String> complete(CommandSender sender, String[] args) {
        boolean admin = sender.hasPermission("garnedor.crate.admin");
        if (args.length == 1) {
            List<String> subs = new ArrayList<>(PLAYER_SUBS);
            if (admin) {
                subs.addAll(ADMIN_SUBS);
            }
            return subs;
        }
        String sub = args[0].toLowerCase(Locale.ROOT);
        // For the second argument, crate-taking subcommands (setblock included, for any sender)
        // suggest crate ids. Only admins get player names, for givekey and takekey.
        if (args.length == 2) {
            if (List.of("open", "preview", "claim", "setblock").contains(sub)) {
                return crateIds();
            }
            if (admin && List.of("givekey", "takekey").contains(sub)) {
                return onlinePlayerNames();
            }
        }
        if (args.length == 3 && admin && List.of("givekey", "takekey").contains(sub)) {
            return crateIds();
        }
        // These amounts are only suggestions; changeKeys accepts any integer it parses.
        if (args.length == 4 && admin && List.of("givekey", "takekey").contains(sub)) {
            return List.of("1", "5", "10");
        }
        // Everything else, including a non-admin typing an admin subcommand, gets no suggestions.
        return List.of();
    }

    private List<String> crateIds() {
        // Ids come in the registry's iteration order.
        return service.registry().crates().stream().map(CrateDefinition::id).toList();
    }
}
