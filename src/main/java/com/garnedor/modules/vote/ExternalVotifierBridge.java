package com.garnedor.modules.vote;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Picks up votes from another Votifier plugin if one is installed.
 *
 * <p>The bridge avoids a compile-time dependency on Votifier: the
 * {@code VotifierEvent} class is resolved at runtime and, if present, hooked
 * with a reflective {@link EventExecutor}.
 */
public final class ExternalVotifierBridge {

    private static final String EVENT_CLASS = "com.vexsoftware.votifier.model.VotifierEvent";

    private ExternalVotifierBridge() {
    }

    /**
     * Try to hook an external Votifier install.
     *
     * @return {@code true} when an external {@code VotifierEvent} was found and wired
     */
    public static boolean register(JavaPlugin plugin, VoteService voteService) {
        Class<?> resolved;
        try {
            resolved = Class.forName(EVENT_CLASS);
            if (!Event.class.isAssignableFrom(resolved)) {
                return false;
            }
        } catch (ClassNotFoundException absent) {
            return false;
        }

        @SuppressWarnings("unchecked")
        Class<? extends Event> eventClass = (Class<? extends Event>) resolved;

        EventExecutor executor = (listener, event) -> {
            try {
                Object vote = event.getClass().getMethod("getVote").invoke(event);
                if (vote == null) {
                    return;
                }
                String username = String.valueOf(vote.getClass().getMethod("getUsername").invoke(vote));
                String service = String.valueOf(vote.getClass().getMethod("getServiceName").invoke(vote));
                voteService.handleVote(username, service);
            } catch (ReflectiveOperationException ex) {
                plugin.getLogger().warning("[votifier] Could not read an external vote: " + ex.getMessage());
            }
        };

        Listener marker = new Listener() {
        };
        Bukkit.getPluginManager().registerEvent(eventClass, marker, EventPriority.NORMAL, executor, plugin);
        plugin.getLogger().info("[votifier] Hooked an external Votifier plugin — its votes are rewarded too.");
        return true;
    }
}
