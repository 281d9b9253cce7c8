/*
 * When a player joins, waits a configured number of ticks. If the player is still online, has the
 * use permission and can claim, it sends a reminder with their current streak.
 */
package com.garnedor.modules.daily;

import com.garnedor.GarneDorPlugin;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Reminds a player in chat when they join with a daily reward waiting.
 */
public final class DailyJoinListener implements Listener {

    private final GarneDorPlugin plugin;
    private final DailyService service;

    public DailyJoinListener(GarneDorPlugin plugin, DailyService service) {
        this.plugin = plugin;
        this.service = service;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (!plugin.getConfig().getBoolean("daily.remind-on-join", true)) {
            return;
        }
        Player player = event.getPlayer();
        // Configurable delay, in ticks, before the reminder is sent.
        long delay = Math.max(0L, plugin.getConfig().getLong("daily.reminder-delay-ticks", 60L));
        // The checks run after the delay rather than at join, so a player who left in between gets
        // nothing and the claim state is read fresh.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline() || !player.hasPermission("garnedor.daily.use")) {
                return;
            }
            if (service.canClaim(player.getUniqueId())) {
                plugin.messages().send(player, "daily.reminder",
                        Map.of("streak", String.valueOf(service.currentStreak(player.getUniqueId()))));
            }
        }, delay);
    }
}
