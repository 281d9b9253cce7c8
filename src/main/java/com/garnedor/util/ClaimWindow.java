package com.garnedor.util;

/** The pure claim math: when (and whether) a reward is ready again. */
public final class ClaimWindow {

    private ClaimWindow() {}

    /**
     * @param lastClaimEpochMillis when the player last claimed, {@code <= 0} for never
     * @param cooldownMillis       how long the reward is locked after a claim; {@code <= 0} means no cooldown
     */
    public static boolean isReady(long lastClaimEpochMillis, long cooldownMillis, long nowMillis) {
        if (lastClaimEpochMillis <= 0 || cooldownMillis <= 0) return true;
        if (lastClaimEpochMillis > nowMillis) return false; // clock set back: fail closed
        return nowMillis - lastClaimEpochMillis >= cooldownMillis;
    }

    /**
     * Whole seconds until claimable again, rounded up so a reward is never reported
     * as ready one second early. Returns {@code 0} when already claimable (no cooldown,
     * never claimed, or expired).
     */
    public static long remainingSeconds(long lastClaimEpochMillis, long cooldownMillis, long nowMillis) {
        if (isReady(lastClaimEpochMillis, cooldownMillis, nowMillis)) return 0L;
        long remaining = lastClaimEpochMillis + cooldownMillis - nowMillis;
        return remaining <= 0 ? 0L : (remaining + 999L) / 1000L;
    }
}
