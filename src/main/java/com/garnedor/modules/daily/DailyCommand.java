/*
 * Handles /daily. With no arguments it opens the reward menu for the calling player, and claim
 * gives the reward directly. streak reports a player's progress, while reset and reload are admin
 * actions. Each branch checks sender type and permission before touching DailyService, and
 * failures are raised as CommandException with a message key and placeholders. Tab completion
 * offers the admin subcommands and player names only to senders with the admin permission.
 */
package com.garnedor.modules.daily;

import com.garnedor.GarneDorPlugin;
import com.garnedor.command.AbstractCommand;
import com.garnedor.command.CommandException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class DailyCommand extends AbstractCommand {

    private final DailyService service;

    public DailyCommand(GarneDorPlugin plugin, DailyService service) {
        super(plugin);
        this.service = service;
    }

    @Override
    protected void run(CommandSender sender, String[] args) throws CommandException {
        if (args.length == 0) {
            Player player = requirePlayer(sender);
            requirePermission(player, "garnedor.daily.use");
            new DailyMenu(plugin, service, player).open(player);
            return;
        }

        // The subcommand is matched case-insensitively, and anything unknown falls through to the
        // usage list.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "claim" -> {
                Player player = requirePlayer(sender);
                requirePermission(player, "garnedor.daily.use");
                service.claim(player);
            }
            case "streak" -> streak(sender, args);
            case "reset" -> reset(sender, args);
            case "reload" -> {
                requirePermission(sender, "garnedor.daily.admin");
                // Reloads the day definitions and then the claim store, and reports the new cycle
                // length so the admin can see what was read.
                service.registry().load();
                service.store().reload();
                plugin.messages().send(sender, "daily.reloaded",
                        Map.of("days", String.valueOf(service.registry().cycleLength())));
            }
            default -> plugin.messages().sendList(sender, "daily.usage", Map.of());
        }
    }

    private void streak(CommandSender sender, String[] args) throws CommandException {
        OfflinePlayer target;
        // Naming another player needs the admin permission. Without a name, only a player sender
        // can check their own streak.
        if (args.length > 1) {
            requirePermission(sender, "garnedor.daily.admin");
            target = resolvePlayer(args[1]);
        } else {
            target = requirePlayer(sender);
        }
        DailyStore.PlayerDaily data = service.progress(target.getUniqueId());
        plugin.messages().send(sender, "daily.streak-info", Map.of(
                "player", String.valueOf(target.getName()),
                "streak", String.valueOf(service.currentStreak(target.getUniqueId())),
                "best", String.valueOf(data.bestStreak()),
                "total", String.valueOf(data.totalClaims()),
                "day", String.valueOf(service.nextDay(target.getUniqueId()))
        ));
    }

    private void reset(CommandSender sender, String[] args) throws CommandException {
        requirePermission(sender, "garnedor.daily.admin");
        if (args.length < 2) {
            throw new CommandException("daily.reset-usage");
        }
        OfflinePlayer target = resolvePlayer(args[1]);
        // A false result means the store had nothing for that player, and it is reported as
        // reset-none rather than as success.
        if (!service.store().reset(target.getUniqueId())) {
            throw new CommandException("daily.reset-none",
                    Map.of("player", String.valueOf(target.getName())));
        }
        plugin.messages().send(sender, "daily.reset-done",
                Map.of("player", String.valueOf(target.getName())));
    }

    /**
     * Tries an exact online name first, then the server's cached offline players. A name found in
     * neither is reported as player-not-found.
     */
    private OfflinePlayer resolvePlayer(String name) throws CommandException {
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

    @Override
    protected List<String> complete(CommandSender sender, String[] args) {
        // Non-admins see only claim and streak, and admins also get reset and reload. Names are
        // suggested for the second argument only after streak or reset, and only to admins.
        if (args.length == 1) {
            List<String> subs = new ArrayList<>(List.of("claim", "streak"));
            if (sender.hasPermission("garnedor.daily.admin")) {
                subs.addAll(List.of("reset", "reload"));
            }
            return subs;
        }
        if (args.length == 2 && sender.hasPermission("garnedor.daily.admin")
                && List.of("streak", "reset").contains(args[0].toLowerCase(Locale.ROOT))) {
            return onlinePlayerNames();
        }
        return List.of();
    }
}
