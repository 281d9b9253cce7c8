/*
 * Checks the plugin's vote feature end to end by starting a TestServer in a fresh temporary
 * folder, driving it with console and player lines, and comparing the printed lines. Votes come in
 * three ways: encrypted Votifier v1 blocks sent over a real socket by send, the /vote test
 * command, and VotifierEvent objects fired straight into the plugin manager. Several tests close a
 * host and start another on the same folder, so config.yml, vote-data.yml, the user cache and the
 * key pair carry over between them. Output from the socket listener arrives on another thread, so
 * those checks go through waitFor rather than run.
 */
package com.garnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.vexsoftware.votifier.model.Vote;
import com.vexsoftware.votifier.model.VotifierEvent;

/** Jobs 22 to 29: /vote, votes at the Votifier listener, streak, party, test, key, external votes, reload. */
class VoteTest {

    /**
     * The tag every plugin message carries after the receiver's name, as in "[Alice] [GarneDor]
     * Your votes: ...".
     */
    private static final String P = "[GarneDor] ";

    /**
     * Each test gets its own empty folder. TestServer.config reads an existing config.yml before
     * changing it, so a second host in the same test keeps every setting the first one made.
     */
    @TempDir
    Path dir;

    /**
     * The same offline-mode id the stub Server gives a first-time player, so entries seeded into
     * vote-data.yml belong to Alice and Bob once they join.
     */
    private static UUID id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Sends one Votifier v1 vote to the listener that /vote key describes; returns the greeting line. */
    private static String send(TestServer host, String header, String service, String user) throws Exception {
        // Run from the console, this prints two lines: "[Console] [GarneDor] Votifier listens on
        // host:port. Public key:" and then the Base64 key behind "[Console] ".
        List<String> key = host.run("/vote key");
        String address = key.get(0).replaceAll(".* on (\\S+)\\. Public key:", "$1");
        int port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // The second line, without its console tag, is the X.509-encoded RSA public key.
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                Base64.getDecoder().decode(key.get(1).substring("[Console] ".length())))));
        // One v1 block holds newline-ended fields in this order: header, service, username,
        // address and timestamp. RSA with PKCS#1 padding encrypts it as a single block, so the
        // listener can decrypt it with its private key.
        byte[] block = cipher.doFinal((header + "\n" + service + "\n" + user + "\n127.0.0.1\n" + System.currentTimeMillis() + "\n")
                .getBytes(StandardCharsets.UTF_8));
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // The listener writes its greeting line as soon as the connection opens. It is read
            // before the vote goes out.
            String greeting = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            socket.getOutputStream().write(block);
            socket.getOutputStream().flush();
            // The socket closes on return, and the vote is handled later off the test thread, so
            // callers follow up with waitFor.
            return greeting;
        }
    }

    @Test
    void voteShowsLinksStatsAndPartyProgress() {
        TestServer host = new TestServer(dir).start();
        host.run("join Alice");
        // With no votes yet and the shipped 50-vote party, the first number, which counts the
        // votes still needed, reads 50.
        List<String> party = List.of("[Alice] " + P + "Vote party: 50 of 50 votes to go.");
        // A player's /vote has five lines: header, one » line per link (two shipped), personal
        // stats, then party progress.
        assertEquals(List.of("[Alice] " + P + "Vote for the server and get rewards:",
                "[Alice] » https://example.org/vote/garnedor", "[Alice] » https://vote.example.org/server/garnedor",
                "[Alice] " + P + "Your votes: 0, streak: 0 days (bonus every 7 days).", party.get(0)), host.run("Alice: /vote"));
        assertEquals(party, host.run("Alice: /vote party"));
        // The console gets no stats line, so the party line moves up to index 3, after the header
        // and the two links.
        assertEquals("[Console] " + P + "Vote party: 50 of 50 votes to go.", host.run("/vote").get(3), "no stats for the console");
        host.close();

        // Only the links are emptied. The port and other settings come from the config.yml the
        // first host left behind.
        host = new TestServer(dir).config("vote.links", List.of()).start();
        host.run("join Alice");
        // Index 1 is where the first link would otherwise be.
        assertEquals("[Alice] " + P + "No vote sites are set up yet.", host.run("Alice: /vote").get(1));
        host.close();
    }

    @Test
    void listenerVotesRewardOnlineOfflineAndSkipUnknownPlayers() throws Exception {
        TestServer host = new TestServer(dir).start();
        // Bob joins and leaves so the host's user cache knows his id while he is offline. Nobody,
        // further down, never joins.
        host.run("join Alice", "join Bob", "quit Bob");

        // send returns as soon as the block is written, before the vote is handled.
        assertEquals("VOTIFIER 1.9", send(host, "VOTE", "SiteA", "Alice"));
        // Ticks the host until the thanks line shows, then returns everything printed since the
        // last run, including lines printed before this call.
        List<String> lines = host.waitFor("Thanks for voting");
        assertTrue(lines.containsAll(List.of("[Alice] " + P + "You received 1 Vote Crate key(s).",
                "[Console command] say Alice voted on SiteA",
                "[Alice] " + P + "Thanks for voting on SiteA! You have voted 1 times.",
                "[GarneDor] INFO: [vote] Alice voted on SiteA (total 1, streak 1).")), lines.toString());
        // After one vote the party stands at 49 still needed, and no progress announcement is
        // printed at that count.
        assertTrue(lines.stream().noneMatch(line -> line.contains("Vote party")), "no announcement at 49 of 50");
        // The shipped vote reward: experience up to level 4 and two diamonds in slot 0.
        assertEquals(List.of("[Alice inventory] level 4, experience 50", "[Alice inventory] 0: DIAMOND x2"),
                host.run("inventory Alice"));

        // Bob is offline. His reward commands run at once, while items and the thanks message wait
        // for his next join.
        send(host, "VOTE", "SiteB", "Bob");
        lines = host.waitFor("Bob voted on SiteB (total 1");
        assertTrue(lines.contains("[Console command] say Bob voted on SiteB"), "commands at once: " + lines);
        // On joining, the held items are paid with a single message.
        assertEquals(List.of("[Server] Bob joined the game",
                "[Bob] " + P + "You received the vote rewards that were waiting for you."), host.run("join Bob"));
        assertEquals(List.of("[Bob inventory] level 4, experience 50", "[Bob inventory] 0: DIAMOND x2"), host.run("inventory Bob"));
        // The crate key was credited even though Bob was offline when he voted.
        assertEquals(List.of("[Bob] " + P + "Your crate keys:", "[Bob] " + P + "- Vote Crate: 1"), host.run("Bob: /crate keys"));
        // A second join prints only the server's own lines, which shows the held rewards were
        // cleared after the first payout.
        assertEquals(List.of("[Server] Bob left the game", "[Server] Bob joined the game"), host.run("quit Bob", "join Bob"),
                "owed rewards are paid once");

        // Nobody has no cached id. The vote is logged as skipped, and no reward command runs for
        // that name.
        send(host, "VOTE", "SiteC", "Nobody");
        lines = host.waitFor("unknown player");
        assertTrue(lines.contains("[GarneDor] INFO: [vote] Skipped a vote from SiteC for unknown player 'Nobody'."), lines.toString());
        assertTrue(lines.stream().noneMatch(line -> line.contains("say Nobody")), lines.toString());

        // Any header other than VOTE makes the decrypted block invalid. Only a warning follows,
        // and the SiteD vote is not counted.
        send(host, "HELLO", "SiteD", "Alice");
        lines = host.waitFor("malformed vote");
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("[GarneDor] WARNING: [votifier] Ignored a malformed vote")));
        assertTrue(lines.stream().noneMatch(line -> line.contains("SiteD")), lines.toString());
        host.close();
    }

    @Test
    void voteStreakPaysTheBonusOnItsDayAndRestartsWhenBroken() throws Exception {
        TestServer host = new TestServer(dir).start();
        // Written after start, this file is read only at the /vote reload below. Alice's last
        // streak day is yesterday, and Bob's is three days ago.
        host.file("vote-data.yml", "players:\n"
                + "  " + id("Alice") + ":\n    streak: 6\n    streak-day: '" + LocalDate.now().minusDays(1) + "'\n"
                + "  " + id("Bob") + ":\n    streak: 6\n    streak-day: '" + LocalDate.now().minusDays(3) + "'\n");
        host.run("join Alice", "join Bob", "/vote reload");
        // Alice's streak of 6 is kept because her last day is yesterday. Bob's gap of more than
        // one day shows as 0.
        assertEquals("[Alice] " + P + "Your votes: 0, streak: 6 days (bonus every 7 days).", host.run("Alice: /vote").get(3));
        assertEquals("[Bob] " + P + "Your votes: 0, streak: 0 days (bonus every 7 days).", host.run("Bob: /vote").get(3),
                "a broken streak reads as 0");

        // Alice's vote makes her streak 7, a full bonus interval. She gets two keys instead of
        // one, plus five emeralds in slot 1.
        List<String> lines = host.run("/vote test Alice");
        assertTrue(lines.containsAll(List.of("[Alice] " + P + "You received 2 Vote Crate key(s).",
                "[Alice] " + P + "Vote streak of 7 days! You got a streak bonus.",
                "[GarneDor] INFO: [vote] Alice voted on TestVote (total 1, streak 7).")), lines.toString());
        assertTrue(host.run("inventory Alice").contains("[Alice inventory] 1: EMERALD x5"));
        // A second vote on the same date raises the total to 2, but the streak stays at 7 and no
        // second bonus is paid.
        lines = host.run("/vote test Alice");
        assertTrue(lines.contains("[GarneDor] INFO: [vote] Alice voted on TestVote (total 2, streak 7)."), lines.toString());
        assertTrue(lines.stream().noneMatch(line -> line.contains("streak bonus")), "one streak day per date: " + lines);

        // Bob's broken streak starts again at 1, with no bonus.
        lines = host.run("/vote test Bob");
        assertTrue(lines.contains("[GarneDor] INFO: [vote] Bob voted on TestVote (total 1, streak 1)."), lines.toString());
        assertTrue(lines.stream().noneMatch(line -> line.contains("streak bonus")), lines.toString());

        host.close();
    }

    @Test
    void votePartyAnnouncesRewardsEveryoneOnlineAndStartsAgain() {
        // A party of two votes that announces after every vote. Carol is known to the host but
        // offline during the party.
        TestServer host = new TestServer(dir).config("vote.party.votes-needed", 2).config("vote.party.announce-every", 1).start();
        host.run("join Alice", "join Bob", "join Carol", "quit Carol");
        // After one vote, every online player is told that one more vote is needed.
        List<String> lines = host.run("/vote test Alice");
        assertTrue(lines.containsAll(List.of("[Alice] " + P + "Vote party: 1 more votes needed (of 2).",
                "[Bob] " + P + "Vote party: 1 more votes needed (of 2).")), lines.toString());
        assertEquals(List.of("[Console] " + P + "Vote party: 1 of 2 votes to go."), host.run("/vote party"));

        // Bob's vote brings the count to 2. Each online player gets a message, a cookie give
        // command run from the console, and a golden apple.
        lines = host.run("/vote test Bob");
        for (String name : List.of("Alice", "Bob")) {
            assertTrue(lines.containsAll(List.of("[" + name + "] Enjoy the party, " + name + "!",
                    "[Console command] give " + name + " minecraft:cookie 8",
                    "[" + name + "] " + P + "The vote party is here! Everyone online gets a reward.")), lines.toString());
            // Index 2 is slot 1, after the level line and the diamonds from the player's own vote
            // in slot 0.
            assertTrue(host.run("inventory " + name).get(2).startsWith("[" + name + " inventory] 1: GOLDEN_APPLE x"));
        }
        assertTrue(lines.contains("[GarneDor] INFO: [vote] Vote party reached (2 votes)."), lines.toString());
        assertTrue(lines.stream().noneMatch(line -> line.contains("Carol")), "offline players get no party reward");
        assertTrue(lines.stream().noneMatch(line -> line.contains("more votes needed")), lines.toString());
        // Bob voted once, which gave one key, so the second key comes from the party.
        assertEquals(List.of("[Bob] " + P + "Your crate keys:", "[Bob] " + P + "- Vote Crate: 2"), host.run("Bob: /crate keys"));
        // The count has reset, so both votes are needed again.
        assertEquals(List.of("[Console] " + P + "Vote party: 2 of 2 votes to go."), host.run("/vote party"));
        host.close();

        // votes-needed 2 carries over from the first host's config.yml. With the party switched
        // off, no party line appears anywhere, and /vote party prints nothing.
        host = new TestServer(dir).config("vote.party.enabled", false).start();
        host.run("join Alice");
        assertTrue(host.run("/vote test Alice").stream().noneMatch(line -> line.contains("party")));
        assertEquals(List.of(), host.run("/vote party"));
        assertFalse(host.run("Alice: /vote").stream().anyMatch(line -> line.contains("party")));
        host.close();
    }

    @Test
    void voteTestIsForAdminsAndNeedsANameFromTheConsole() {
        TestServer host = new TestServer(dir).start();
        // Alice is an op and Bob is not, which decides who may use /vote test.
        host.run("join Alice", "op Alice", "join Bob");
        // With no name given, an op's test vote goes to the op, and the confirmation is the last
        // line printed.
        List<String> lines = host.run("Alice: /vote test");
        assertTrue(lines.contains("[Alice] " + P + "Thanks for voting on TestVote! You have voted 1 times."), lines.toString());
        assertEquals("[Alice] " + P + "A test vote was sent for Alice.", lines.get(lines.size() - 1));
        lines = host.run("Alice: /vote test Bob");
        assertTrue(lines.contains("[Bob] " + P + "Thanks for voting on TestVote! You have voted 1 times."), lines.toString());
        // The console is not a player, so it must name one.
        assertEquals(List.of("[Console] " + P + "Usage: /vote test <player>"), host.run("/vote test"));
        assertEquals(List.of("[Bob] " + P + "You do not have permission to do that."), host.run("Bob: /vote test"));
        host.close();
    }

    @Test
    void voteKeyShowsTheListenerAndSurvivesARestartWithTheTotals() {
        TestServer host = new TestServer(dir).start();
        host.run("join Alice", "op Alice", "join Bob");
        // The header line and the key line.
        List<String> key = host.run("Alice: /vote key");
        assertEquals(2, key.size(), key.toString());
        assertTrue(key.get(0).matches("\\[Alice] \\[GarneDor] Votifier listens on 127\\.0\\.0\\.1:\\d+\\. Public key:"), key.get(0));
        // Port 0 in the config means a free port is chosen, and /vote key must report the port
        // actually bound.
        assertNotEquals("[Alice] [GarneDor] Votifier listens on 127.0.0.1:0. Public key:", key.get(0), "the bound port");
        assertEquals(List.of("[Bob] " + P + "You do not have permission to do that."), host.run("Bob: /vote key"));
        // Gives Alice one stored vote, checked after the restart.
        host.run("/vote test Alice");
        host.close();

        host = new TestServer(dir).start();
        host.run("join Alice");
        // The same Base64 key after a restart means the key pair was read back from disk rather
        // than generated again.
        assertEquals(key.get(1), host.run("Alice: /vote key").get(1), "the key pair is kept in the data folder");
        // The total and streak from the earlier vote survive the restart.
        assertEquals("[Alice] " + P + "Your votes: 1, streak: 1 days (bonus every 7 days).", host.run("Alice: /vote").get(3));
        host.close();

        // With the listener off, /vote key reports that it is not running instead of showing a
        // key.
        host = new TestServer(dir).config("vote.votifier.enabled", false).start();
        assertEquals(List.of("[Console] " + P + "The built-in Votifier listener is not running."), host.run("/vote key"));
        host.close();
    }

    @Test
    void externalVotifierEventsAreRewardedUnlessSwitchedOff() {
        TestServer host = new TestServer(dir).start();
        host.run("join Alice");
        // The event is fired on the test thread and the output is read right after callEvent,
        // without waitFor.
        int from = host.out.size();
        host.server.getPluginManager().callEvent(new VotifierEvent(new Vote("Alice", "ExternalSite")));
        List<String> lines = host.out.subList(from, host.out.size());
        assertTrue(lines.containsAll(List.of("[Alice] " + P + "You received 1 Vote Crate key(s).",
                "[Console command] say Alice voted on ExternalSite",
                "[Alice] " + P + "Thanks for voting on ExternalSite! You have voted 1 times.")), lines.toString());
        // An external vote pays the same items as a listener vote.
        assertTrue(host.run("inventory Alice").contains("[Alice inventory] 0: DIAMOND x2"));
        host.close();

        // With listen-external off, no hook is logged at start, and a fired event prints nothing.
        host = new TestServer(dir).config("vote.votifier.listen-external", false).start();
        assertFalse(String.join("\n", host.out).contains("Hooked an external Votifier"));
        host.run("join Alice");
        from = host.out.size();
        host.server.getPluginManager().callEvent(new VotifierEvent(new Vote("Alice", "ExternalSite")));
        assertEquals(List.of(), List.copyOf(host.out.subList(from, host.out.size())));
        host.close();
    }

    @Test
    void voteReloadReadsTheDataFileAgain() {
        TestServer host = new TestServer(dir).start();
        host.run("join Alice", "join Bob");
        // Written while the host runs, so the values show only after the reload: a party count of
        // 41 and a total of 12 for Alice.
        host.file("vote-data.yml", "party:\n  count: 41\nplayers:\n  " + id("Alice") + ":\n    total: 12\n");
        assertEquals(List.of("[Bob] " + P + "You do not have permission to do that."), host.run("Bob: /vote reload"));
        assertEquals(List.of("[Console] " + P + "Vote data reloaded."), host.run("/vote reload"));
        List<String> lines = host.run("Alice: /vote");
        assertEquals(List.of("[Alice] " + P + "Your votes: 12, streak: 0 days (bonus every 7 days).",
                "[Alice] " + P + "Vote party: 9 of 50 votes to go."), lines.subList(3, 5));
        host.close();
    }
}
