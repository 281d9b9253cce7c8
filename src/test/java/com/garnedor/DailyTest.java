/*
 * Tests the daily rewards module on scripted servers. Most run on the default daily-rewards.yml,
 * whose 7-day cycle the reload test reports. Some hosts start with a daily-data.yml built by
 * progress, so that streaks of set ages can be claimed against today's date. Each test compares
 * chat lines, menu dumps or inventories, and the reminder test counts ticks after a join.
 */
package com.garnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 16 to 21: the daily menu, claims, streaks and milestones, admin commands and the join reminder. */
class DailyTest {

    @TempDir
    Path dir;

    /**
     * Builds one daily-data.yml entry, keyed by the name-based UUID of "OfflinePlayer:" + name
     * that offline-mode servers give that player. last-claim is daysAgo days before today. claimed
     * fills both cycle-index and total-claims, and streak fills both streak and best-streak. For
     * example, ("Bram", 2, 3, 3) means a last claim two days ago with three claims.
     */
    private static String progress(String name, int daysAgo, int claimed, int streak) {
        return "  " + UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)) + ":\n"
                + "    last-claim: '" + LocalDate.now().minusDays(daysAgo) + "'\n"
                + "    cycle-index: " + claimed + "\n    streak: " + streak + "\n    best-streak: " + streak
                + "\n    total-claims: " + claimed + "\n";
    }

    @Test
    void menuClaimButtonClaimsAndReopens() {
        TestServer host = new TestServer(dir).start();
        host.run("join Alice", "Alice: /daily");
        List<String> menu = host.run("menu Alice");
        // Before claiming, day 1 glows as ready and the claim button in slot 31 shows Streak: 0.
        assertTrue(menu.contains("[Alice menu] 10: CHEST x1 \"Day 1\" [Bread /  / Contains: / - 8x Bread /  / Ready to claim!] (glow)"), menu.toString());
        assertTrue(menu.contains("[Alice menu] 31: LIME_DYE x1 \"Claim Reward\" [Claim day 1. / Streak: 0] (glow)"));
        assertEquals(List.of("[Alice] [GarneDor] You claimed day 1: Bread. Streak: 1",
                "[GarneDor] INFO: [daily] Alice claimed day 1 (streak 1)."), host.run("click Alice 31", "wait 1"));
        menu = host.run("menu Alice");
        assertTrue(menu.contains("[Alice menu] 10: LIME_STAINED_GLASS_PANE x1 \"Day 1\" [Bread /  / Contains: / - 8x Bread /  / Claimed]"), menu.toString());
        assertTrue(menu.get(32).startsWith("[Alice menu] 31: GRAY_DYE x1 \"Already Claimed\""), menu.get(32));
        assertTrue(host.run("inventory Alice").contains("[Alice inventory] 0: BREAD x8"));
        host.close();
    }

    @Test
    void claimPaysTheDayOncePerDay() {
        TestServer host = new TestServer(dir).start();
        host.run("join Alice", "Alice: /daily claim");
        List<String> again = host.run("Alice: /daily claim");
        assertEquals(1, again.size());
        // The wait is printed as a countdown that starts with a number of hours, minutes or
        // seconds.
        assertTrue(again.get(0).matches("\\[Alice] \\[GarneDor] You already claimed today\\. Next reward in \\d+[hms].*"), again.get(0));
        host.close();
    }

    @Test
    void streakKeepsGraceDaysRestartsAfterLongerGapAndPaysMilestones() {
        // Alice last claimed yesterday after 6 days, so she claims day 7 with streak 7 and hits
        // the week milestone. Bram's 2-day gap keeps his streak at 4. Carl's 3-day gap restarts
        // his streak at 1, while the cycle still moves on to day 6.
        TestServer host = new TestServer(dir).file("daily-data.yml", "players:\n" + progress("Alice", 1, 6, 6)
                + progress("Bram", 2, 3, 3) + progress("Carl", 3, 5, 5)).start();
        host.run("join Alice", "join Bram", "join Carl");
        List<String> alice = host.run("Alice: /daily claim");
        assertTrue(alice.contains("[Alice] [GarneDor] You claimed day 7: Vote Crate Key. Streak: 7"), alice.toString());
        assertTrue(alice.contains("[Alice] [GarneDor] Streak bonus! 7 days in a row: Week Streak Bonus"));
        assertTrue(host.run("inventory Alice").contains("[Alice inventory] 0: EMERALD x5"));
        assertEquals("[Bram] [GarneDor] You claimed day 4: Steak. Streak: 4", host.run("Bram: /daily claim").get(0));
        assertEquals("[Carl] [GarneDor] You claimed day 6: Diamonds. Streak: 1", host.run("Carl: /daily claim").get(0));
        // The best streak stays 5 and total claims rise from 5 to 6.
        assertEquals(List.of("[Carl] [GarneDor] Carl: streak 1, best 5, claims 6, next day 7"), host.run("Carl: /daily streak"));
        host.close();
    }

    @Test
    void streakOfAnotherPlayerNeedsAdmin() {
        TestServer host = new TestServer(dir).start();
        host.run("join Alice", "join Bram", "op Alice", "Bram: /daily claim");
        // Players see their own streak. The op Alice may view Bram's, but Bram may not view hers.
        assertEquals(List.of("[Bram] [GarneDor] Bram: streak 1, best 1, claims 1, next day 2",
                "[Alice] [GarneDor] Bram: streak 1, best 1, claims 1, next day 2",
                "[Bram] [GarneDor] You do not have permission to do that."),
                host.run("Bram: /daily streak", "Alice: /daily streak Bram", "Bram: /daily streak Alice"));
        host.close();
    }

    @Test
    void resetNeedsAPlayerWithData() {
        TestServer host = new TestServer(dir).start();
        host.run("join Bram", "Bram: /daily claim", "quit Bram");
        // A bare reset prints the usage. Bram's data is reset once, and the second reset finds
        // nothing. An unknown name is reported.
        assertEquals(List.of("[Console] [GarneDor] Usage: /daily reset <player>",
                "[Console] [GarneDor] Reset the daily progress of Bram.",
                "[Console] [GarneDor] Bram has no daily progress.",
                "[Console] [GarneDor] No player named Zed is known."),
                host.run("/daily reset", "/daily reset Bram", "/daily reset Bram", "/daily reset Zed"));
        host.close();
    }

    @Test
    void reloadReportsTheCycle() {
        TestServer host = new TestServer(dir).start();
        assertEquals(List.of("[Console] [GarneDor] Daily rewards reloaded: 7 day cycle."), host.run("/daily reload"));
        host.close();
    }

    @Test
    void joiningPlayerWhoCanClaimIsRemindedAfterTheDelay() {
        TestServer host = new TestServer(dir).start();
        host.run("join Alice");
        // The reminder is due 60 ticks after a join, so nothing appears at 59.
        assertEquals(List.of(), host.run("wait 59"));
        assertEquals(List.of("[Alice] [GarneDor] Your daily reward is ready! Type /daily. Streak: 0"), host.run("wait 1"));
        // After the day's claim, a rejoin gets no reminder within the same 60 ticks.
        host.run("Alice: /daily claim", "quit Alice", "join Alice");
        assertEquals(List.of(), host.run("wait 60"));
        host.close();
    }
}
