package com.garnedor.modules.vote;

/**
 * The communal "vote party" mechanic: every vote nudges a shared counter until
 * the target is reached.
 *
 * <p>This is a pure function over the counter.
 */
public final class VoteParty {

    private VoteParty() {
    }

    /** The outcome of casting one more vote into the party. */
    public record Progress(int count, boolean reached, int remaining, boolean announce) {
    }

    /**
     * Apply one vote.
     *
     * @param currentCount  the party counter before this vote
     * @param votesNeeded   the target; values below 1 count as 1
     * @param announceEvery fire a progress broadcast every this many remaining votes (0 = never)
     * @return the counter after this vote (reset to 0 on success), whether the
     * party was reached, how many votes remain, and whether to announce
     */
    public static Progress addVote(int currentCount, int votesNeeded, int announceEvery) {
        int needed = Math.max(1, votesNeeded);
        int count = Math.max(0, currentCount) + 1;
        if (count >= needed) {
            return new Progress(0, true, needed, false);
        }
        int remaining = needed - count;
        boolean announce = announceEvery > 0 && remaining % announceEvery == 0;
        return new Progress(count, false, remaining, announce);
    }

    /** Votes still needed to reach the party, given the current counter. */
    public static int remaining(int currentCount, int votesNeeded) {
        int needed = Math.max(1, votesNeeded);
        return Math.max(0, needed - Math.max(0, currentCount));
    }
}
