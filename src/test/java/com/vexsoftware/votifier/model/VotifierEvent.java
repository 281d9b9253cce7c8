package com.vexsoftware.votifier.model;

import org.bukkit.event.Event;

/** Test stand-in for the external Votifier plugin's event. */
public class VotifierEvent extends Event {

    private final Vote vote;

    public VotifierEvent(Vote vote) {
        this.vote = vote;
    }

    public Vote getVote() {
        return vote;
    }
}
