package com.garnedor.modules.vote;

import com.garnedor.GarneDorPlugin;
import com.garnedor.module.Module;

/**
 * Voting: records votes delivered by the built-in Votifier listener and,
 * optionally, by an external Votifier plugin. Rewards the player and counts
 * toward communal vote parties.
 */
public final class VoteModule implements Module {

    private VoteService service;
    private VotifierServer votifier;

    @Override
    public String id() {
        return "vote";
    }

    @Override
    public void enable(GarneDorPlugin plugin) {
        VoteStore store = new VoteStore(plugin);
        service = new VoteService(plugin, store);
        votifier = new VotifierServer(plugin, service);

        plugin.services().register(VoteService.class, service);

        new VoteCommand(plugin, service, votifier).register("vote");
        plugin.getServer().getPluginManager()
                .registerEvents(new VoteJoinListener(plugin, service), plugin);
        votifier.start();

        if (plugin.getConfig().getBoolean("vote.votifier.listen-external", true)) {
            ExternalVotifierBridge.register(plugin, service);
        }
    }

    @Override
    public void reload() {
        service.store().reload();
    }

    @Override
    public void disable() {
        if (votifier != null) {
            votifier.stop();
        }
    }
}
