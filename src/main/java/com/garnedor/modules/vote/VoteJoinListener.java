package com.garnedor.modules.vote;

import com.garnedor.GarneDorPlugin;
import com.garnedor.reward.RewardBundle;

import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Pays the items, xp and messages of votes cast while the player was offline.
 */
public final class VoteJoinListener implements Listener {

    private final GarneDorPlugin plugin;
    private final VoteService service;

    public VoteJoinListener(GarneDorPlugin plugin, VoteService service) {
        this.plugin = plugin;
        this.service = service;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        VoteStore.PlayerVotes votes = service.votes(playerId);
        if (votes.owedVotes() <= 0 && votes.owedStreakBonuses() <= 0) {
            return;
        }

        Map<String, String> placeholders = Map.of(
                "total", String.valueOf(votes.total()),
                "streak", String.valueOf(votes.streak()));
        RewardBundle reward = service.voteReward();
        for (int i = 0; i < votes.owedVotes(); i++) {
            reward.grantOnlineParts(plugin, player, placeholders);
        }
        RewardBundle bonus = service.streakBonusReward();
        for (int i = 0; i < votes.owedStreakBonuses(); i++) {
            bonus.grantOnlineParts(plugin, player, placeholders);
        }
        service.store().clearOwed(playerId);

        plugin.messages().send(player, "vote.owed-granted");
    }
}
