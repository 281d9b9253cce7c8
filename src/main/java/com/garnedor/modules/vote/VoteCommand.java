/*
 * Handles /vote by dispatching on the first argument, case-insensitively. No argument or an
 * unknown word shows the hub, which lists vote links, adds a player's stats and ends with party
 * status. The test, key and reload branches check garnedor.vote.admin before doing any work. Data
 * comes from VoteService, and the key branch reads the host, port and public key from the Votifier
 * server.
 */
package com.garnedor.modules.vote;

import com.garnedor.GarneDorPlugin;
import com.garnedor.command.AbstractCommand;
import com.garnedor.command.CommandException;
import com.garnedor.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /vote} — the player-facing hub plus a small admin surface. */
public final class VoteCommand extends AbstractCommand {

    private final VoteService service;
    /**
     * May be null; key checks for that before use.
     */
    private final VotifierServer votifier;

    public VoteCommand(GarneDorPlugin plugin, VoteService service, VotifierServer votifier) {
        super(plugin);
        this.service = service;
        this.votifier = votifier;
    }

    @Override
    protected void run(CommandSender sender, String[] args) throws CommandException {
        if (args.length == 0) {
            overview(sender);
            return;
        }
        // "party" has no permission check of its own, unlike the hub reached through the default
        // branch.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "party" -> party(sender);
            case "test" -> test(sender, args);
            case "key" -> key(sender);
            case "reload" -> {
                requirePermission(sender, "garnedor.vote.admin");
                service.store().reload();
                plugin.messages().send(sender, "vote.reloaded");
            }
            default -> overview(sender);
        }
    }

    private void overview(CommandSender sender) throws CommandException {
        // Checked before anything is sent, so a sender without garnedor.vote.use gets no header or
        // links.
        requirePermission(sender, "garnedor.vote.use");
        plugin.messages().send(sender, "vote.header");

        List<String> links = service.links();
        if (links.isEmpty()) {
            plugin.messages().send(sender, "vote.no-links");
        } else {
            // Resolved once for the sender and reused on every clickable link.
            String hover = plugin.messages().text(sender, "vote.link-hover");
            for (String link : links) {
                // Null or blank entries are skipped; the rest are trimmed.
                if (link == null || link.isBlank()) {
                    continue;
                }
                String url = link.trim();
                Component line = Text.component(plugin.messages().text(sender, "vote.link-line",
                        Map.of("url", url)));
                // Only http and https links get click-to-open and hover; other entries still print
                // as plain text.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    line = line
                            .clickEvent(ClickEvent.openUrl(url))
                            .hoverEvent(HoverEvent.showText(
                                    Text.component(hover)));
                }
                sender.sendMessage(line);
            }
        }

        // Stats need a UUID, so console senders see links and party status only.
        if (sender instanceof Player player) {
            VoteStore.PlayerVotes votes = service.votes(player.getUniqueId());
            plugin.messages().send(player, "vote.stats", Map.of(
                    "total", String.valueOf(votes.total()),
                    "streak", String.valueOf(service.currentStreak(player.getUniqueId())),
                    "every", String.valueOf(service.streakBonusEvery())));
        }
        party(sender);
    }

    private void party(CommandSender sender) {
        int remaining = service.partyRemaining();
        // A negative count from partyRemaining suppresses the status line.
        if (remaining < 0) {
            return;
        }
        plugin.messages().send(sender, "vote.party-status", Map.of(
                "remaining", String.valueOf(remaining),
                "needed", String.valueOf(service.partyVotesNeeded())));
    }

    private void test(CommandSender sender, String[] args) throws CommandException {
        requirePermission(sender, "garnedor.vote.admin");
        String target;
        // "/vote test Steve" targets Steve; a bare "/vote test" targets the player sending it, and
        // from console throws the usage error.
        if (args.length >= 2) {
            target = args[1];
        } else if (sender instanceof Player player) {
            target = player.getName();
        } else {
            throw new CommandException("vote.test-usage");
        }
        // Goes through the same handleVote path as real votes, with TestVote as the service name.
        service.handleVote(target, "TestVote");
        plugin.messages().send(sender, "vote.test-sent", Map.of("player", target));
    }

    private void key(CommandSender sender) throws CommandException {
        requirePermission(sender, "garnedor.vote.admin");
        // Reports offline both when no server was given and when it is not running.
        if (votifier == null || !votifier.isRunning()) {
            plugin.messages().send(sender, "vote.key-offline");
            return;
        }
        plugin.messages().send(sender, "vote.key-header", Map.of(
                "host", votifier.host(),
                "port", String.valueOf(votifier.port())));
        sender.sendMessage(Text.component(plugin.messages().text(sender, "vote.key-value",
                Map.of("key", votifier.publicKeyBase64()))));
    }

    @Override
    protected List<String> complete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // "party" is always suggested; admins also get test, key and reload.
            ArrayList<String> subs = new ArrayList<>(List.of("party"));
            if (sender.hasPermission("garnedor.vote.admin")) {
                subs.addAll(List.of("test", "key", "reload"));
            }
            return subs;
        }
        if (args.length == 2
                && "test".equalsIgnoreCase(args[0])
                && sender.hasPermission("garnedor.vote.admin")) {
            // Online player names are offered only for the second word of test, and only to
            // admins.
            return onlinePlayerNames();
        }
        return List.of();
    }
}
