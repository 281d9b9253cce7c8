package com.garnedor.modules.daily;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * The pure date/streak arithmetic behind the daily chest, kept independent of
 * Bukkit and storage.
 *
 * <h2>Streaks</h2>
 * A player can claim once per local day. A streak survives a gap of
 * {@code grace-days} missed days; a longer gap resets it. Two claims on the
 * same calendar day never both count — that is simply "already claimed".
 *
 * <h2>Grid days</h2>
 * The displayed day is the claim count within the current cycle, independent
 * of the player's streak.
 */
public final class DailyStreaks {

    private DailyStreaks() {
    }

    /** Whether a player may claim on {@code today}. */
    public static boolean canClaim(LocalDate lastClaim, LocalDate today) {
        return lastClaim == null || lastClaim.isBefore(today);
    }

    /**
     * The streak a claim on {@code today} produces, or 1 when the streak is
     * starting fresh.
     */
    public static int nextStreak(LocalDate lastClaim, int currentStreak, LocalDate today, int graceDays) {
        if (lastClaim == null || currentStreak <= 0) {
            return 1;
        }
        long daysSince = ChronoUnit.DAYS.between(lastClaim, today);
        if (daysSince <= 1 + Math.max(0, graceDays)) {
            return currentStreak + 1;
        }
        return 1;
    }

    /** The streak worth showing on the grid: a broken streak reads as 0. */
    public static int displayStreak(LocalDate lastClaim, int storedStreak, LocalDate today, int graceDays) {
        if (lastClaim == null || storedStreak <= 0) {
            return 0;
        }
        long daysSince = ChronoUnit.DAYS.between(lastClaim, today);
        return daysSince <= 1 + Math.max(0, graceDays) ? storedStreak : 0;
    }

    /**
     * Map a claim count onto a 1-based day of the cycle.
     *
     * @param cycleIndex  how many days have already been claimed in this cycle
     * @param cycleLength how many distinct days the cycle has
     * @return a day from {@code 1} to {@code cycleLength}
     */
    public static int cycleDay(int cycleIndex, int cycleLength) {
        int length = Math.max(1, cycleLength);
        int index = Math.max(0, cycleIndex);
        return (index % length) + 1;
    }

    /** Whether a claim that raised the streak to {@code streak} hits the milestone. */
    public static boolean isMilestone(int streak, int every) {
        return every > 0 && streak > 0 && streak % every == 0;
    }
}
