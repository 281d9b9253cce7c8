/*
 * Tests the crates module on scripted servers that load the CRATES config, plus unit tests for
 * WeightedTable and ItemSpec. Player tests script joins, key grants, menu clicks and tick waits.
 * They then compare chat lines, menu dumps in the form "slot: MATERIAL xN "name" [lore / lore]",
 * inventories and entity listings. Several tests close the host and start another in the same
 * directory to check that keys, refunds and block bindings persist on disk.
 */
package com.garnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnedor.modules.crate.WeightedTable;
import com.garnedor.reward.ItemSpec;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 6 to 15 (crates), WeightedTable and ItemSpec. */
class CrateTest {

    /** gold: one announced reward giving everything, a 4-tick spin; vip: locked; free: a free key every 2 h. */
    static final String CRATES = """
            rarities:
              common: {color: "&7"}
              legendary: {color: "&6", announce: true}
            crates:
              gold:
                display-name: "&6Gold Crate"
                display-name-nl: "&6Goudkrat"
                animation: {steps: 4, interval-ticks: 1}
                rewards:
                  jackpot:
                    rarity: legendary
                    display: {name: "Jackpot"}
                    give:
                      items: [{material: DIAMOND, amount: 2, name: "&bShiny"}, "IRON_INGOT 3"]
                      xp: 10
                      levels: 2
                      keys: {free: 2}
                      commands: ["say %player% won"]
                      messages: ["&6Hello {player} from {crate}"]
              vip:
                display-name: "VIP Crate"
                permission: garnedor.vip
                free-key: {enabled: true}
                rewards:
                  x: {give: {xp: 1}}
              free:
                display-name: "&aFree Crate"
                free-key: {enabled: true, interval-hours: 2}
                rewards:
                  bread: {weight: 3, give: {items: ["BREAD 2"]}}
                  coal: {display: {name: "Coal"}, give: {items: ["COAL 1"]}}
            """;
    /**
     * The hologram expected over a gold crate bound at block 3, 64, 5 is a TextDisplay at x+0.5,
     * y+1.4, z+0.5, giving 3.5, 65.4, 5.5. It shows the crate name without colour codes and both
     * click hints.
     */
    static final String HOLOGRAM = "[entities] TextDisplay \"Gold Crate | Right click to open | Left click to preview\" at 3.5, 65.4, 5.5";

    @TempDir
    Path dir;

    /**
     * Each player-facing test here starts from the CRATES config written before enable.
     */
    TestServer start() {
        return new TestServer(dir).file("crates.yml", CRATES).start();
    }

    /**
     * Expected line for a plugin message. For example, p("Bob", "Hi") gives "[Bob] [GarneDor] Hi".
     */
    static String p(String who, String text) {
        return "[" + who + "] [GarneDor] " + text;
    }

    /**
     * Checks only that each line is present, not their order or count. All lines form the failure
     * message.
     */
    static void assertHas(List<String> lines, String... expected) {
        assertTrue(lines.containsAll(List.of(expected)), String.join("\n", lines));
    }

    @Test
    void hubShowsEachCrateAndItsClicksOpenPreviewClaimAndClose() {
        TestServer host = start();
        // The console gives Bob one gold key before he opens the hub, so only the gold entry shows
        // Keys: 1 and glows.
        host.run("join Bob", "/crate givekey Bob gold 1", "Bob: /crate");
        // vip shows a BARRIER and a refusal because Bob lacks garnedor.vip. Its lore still reports
        // a free key as ready. free has a ready free key but no key yet. Slot 40 is the shared
        // free-key button and 44 closes the menu.
        assertHas(host.run("menu Bob"), "[Bob menu] Crates",
                "[Bob menu] 10: CHEST x1 \"Gold Crate\" [ / Keys: 1 / Opened: 0 /  / Left click to open / Right click to preview] (glow)",
                "[Bob menu] 11: BARRIER x1 \"VIP Crate\" [ / Keys: 0 / Opened: 0 / Free key ready! /  / You cannot open this crate. / Right click to preview]",
                "[Bob menu] 12: CHEST x1 \"Free Crate\" [ / Keys: 0 / Opened: 0 / Free key ready! /  / You have no keys. / Right click to preview]",
                "[Bob menu] 40: TRIPWIRE_HOOK x1 \"Free Key\" [A free key is ready. / Click to claim it.] (glow)",
                "[Bob menu] 44: BARRIER x1 \"Close\" [Close this menu.]");
        assertEquals(List.of(p("Bob", "You do not have permission to do that.")), host.run("click Bob 11"));
        // Slot 40 skips the locked vip crate.
        assertEquals(List.of(p("Bob", "You claimed 1 free key(s) for the Free Crate.")), host.run("click Bob 40", "wait 1"));
        // After the claim, free holds one key and its next free key is 2h away (interval-hours 2).
        // With nothing left to claim, the shared button turns to GRAY_DYE.
        assertHas(host.run("menu Bob"),
                "[Bob menu] 12: CHEST x1 \"Free Crate\" [ / Keys: 1 / Opened: 0 / Free key in 2h /  / Left click to open / Right click to preview] (glow)",
                "[Bob menu] 40: GRAY_DYE x1 \"Free Key\" [No free key is ready yet.]");
        // A right click previews instead of opening. Each switch of menu is checked after a
        // one-tick wait.
        assertEquals("[Bob menu] Free Crate rewards", host.run("click Bob 12 right", "wait 1", "menu Bob").get(0));
        // Slot 22 of the preview is the Back button, which returns to the hub.
        assertEquals("[Bob menu] Crates", host.run("click Bob 22", "wait 1", "menu Bob").get(0));
        assertEquals(List.of("[Bob menu] none open"), host.run("click Bob 44", "menu Bob"));
        // A left click on a crate with a key opens the spin menu.
        assertEquals("[Bob menu] Opening Gold Crate", host.run("Bob: /crate", "click Bob 10", "wait 1", "menu Bob").get(0));
        host.close();
    }

    @Test
    void openTakesAKeySpinsGrantsTheBundleAnnouncesAndReturnsToTheHub() {
        TestServer host = start();
        // Bob joins with nl_NL, so the announcement he receives uses the Dutch display-name-nl.
        host.run("join Alice", "join Bob nl_NL", "/crate givekey Alice gold 1", "Alice: /crate open gold");
        // The key is taken as soon as the spin starts, before any reward is given.
        assertEquals(List.of(p("Alice", "You have no crate keys.")), host.run("Alice: /crate keys"));
        // gold spins 4 steps at 1 tick each, so ticks 1 to 3 print nothing and the whole result
        // lands on tick 4.
        assertEquals(List.of(), host.run("wait 3"));
        // The order is the reward's messages, keys, commands, then the win line. The legendary
        // rarity is announced to other players in their own language, and Alice gets only her own
        // line. A console log line comes last.
        assertEquals(List.of("[Alice] Hello Alice from Gold Crate", p("Alice", "You received 2 Free Crate key(s)."),
                "[Console command] say Alice won", p("Alice", "You won Jackpot from the Gold Crate!"),
                p("Bob", "Alice won Jackpot uit de Goudkrat!"),
                "[GarneDor] INFO: [crate] Alice opened gold and won Jackpot (legendary)."), host.run("wait 1"));
        // xp 10 plus levels 2 leave Alice at level 3. Item names lose their colour codes, and the
        // string form "IRON_INGOT 3" gives an unnamed stack.
        assertEquals(List.of("[Alice inventory] level 3, experience 10", "[Alice inventory] 0: DIAMOND x2 \"Shiny\"",
                "[Alice inventory] 1: IRON_INGOT x3"), host.run("inventory Alice"));
        // After the result, the spin menu stays open for 50 ticks: it is still open after 49, and
        // the hub appears after the 50th.
        assertEquals("[Alice menu] Opening Gold Crate", host.run("wait 49", "menu Alice").get(0));
        List<String> hub = host.run("wait 1", "menu Alice");
        assertEquals("[Alice menu] Crates", hub.get(0));
        // The hub now counts the opening and no remaining gold key.
        assertTrue(hub.stream().anyMatch(line -> line.startsWith("[Alice menu] 10: CHEST x1 \"Gold Crate\" [ / Keys: 0 / Opened: 1 /")), hub.toString());
        host.close();
    }

    @Test
    void openRefusesWithoutKeyPermissionOrCrateAndRefundsAQuitOrStopMidSpin() {
        TestServer host = start();
        host.run("join Bob");
        // Refusals in turn: no key, missing permission, unknown id, missing id, and a console
        // sender, which cannot open crates at all.
        assertEquals(List.of(p("Bob", "You have no key for the Gold Crate."), p("Bob", "You do not have permission to do that."),
                p("Bob", "Unknown crate: nope"), p("Bob", "Name a crate."), "[Console] [GarneDor] Only a player can do that."),
                host.run("Bob: /crate open gold", "Bob: /crate open vip", "Bob: /crate open nope", "Bob: /crate open", "/crate open gold"));
        host.run("/crate givekey Bob gold 1", "Bob: /crate open gold");
        // A player can run only one spin at a time.
        assertEquals(List.of(p("Bob", "You are already opening a crate.")), host.run("Bob: /crate open gold"));
        // Quitting 2 ticks into the 4-tick spin refunds the key and logs the refund.
        assertEquals(List.of("[Server] Bob left the game",
                "[GarneDor] INFO: [crate] Bob disconnected while opening gold \u2014 the key was refunded."), host.run("wait 2", "quit Bob", "wait 1"));
        host.run("join Bob");
        // The refunded key is still there after rejoining.
        assertEquals(List.of(p("Bob", "Your crate keys:"), p("Bob", "- Gold Crate: 1")), host.run("Bob: /crate keys"));
        assertTrue(host.run("Bob: /crate open gold", "wait 4").contains(p("Bob", "You won Jackpot from the Gold Crate!")));
        // Starts another spin and closes the host 2 ticks into it.
        host.run("/crate givekey Bob gold 1", "Bob: /crate open gold", "wait 2");
        host.close();
        // No crates file is passed here, yet the crate names still resolve, so the file left in
        // the directory is read again.
        host = new TestServer(dir).start();
        host.run("join Bob");
        // Gold 1 shows that stopping the server refunded the key taken mid-spin. Free 2 comes from
        // the jackpot won earlier.
        assertEquals(List.of(p("Bob", "Your crate keys:"), p("Bob", "- Free Crate: 2"), p("Bob", "- Gold Crate: 1")), host.run("Bob: /crate keys"));
        host.close();
    }

    @Test
    void previewShowsRarityChanceAndContentsWithBackAndClose() {
        TestServer host = start();
        host.run("join Alice");
        List<String> gold = host.run("Alice: /crate preview gold", "menu Alice");
        // Preview layout: rewards from slot 10, Back at 22, Close at 26.
        assertHas(gold, "[Alice menu] Gold Crate rewards", "[Alice menu] 22: ARROW x1 \"Back\" [Back to the crates.]",
                "[Alice menu] 26: BARRIER x1 \"Close\" [Close this menu.]");
        String jackpot = gold.stream().filter(line -> line.startsWith("[Alice menu] 10: ")).findFirst().orElseThrow();
        // Only the start and end are pinned, so the text between "2x " and " key" is left open.
        // The icon is the first item's material, the name comes from display, and the only reward
        // has a 100% chance. The commands and messages show as one special-reward line.
        assertTrue(jackpot.startsWith("[Alice menu] 10: DIAMOND x1 \"Jackpot\" [Rarity: Legendary / Chance: 100% /  / Contains: "
                + "/ - 2x Shiny / - 3x Iron Ingot / - 10 experience / - 2 levels / - 2x ") && jackpot.endsWith(" key / - A special reward]"), jackpot);
        List<String> free = host.run("Alice: /crate preview free", "menu Alice");
        // bread has weight 3 and coal has no weight, giving 3 / 4 = 75% and 25%, which matches a
        // weight of 1 for coal. bread has no display name, so its id is shown. Neither sets a
        // rarity, so both show Common.
        assertHas(free, "[Alice menu] 10: BREAD x1 \"bread\" [Rarity: Common / Chance: 75% /  / Contains: / - 2x Bread]",
                "[Alice menu] 11: COAL x1 \"Coal\" [Rarity: Common / Chance: 25% /  / Contains: / - 1x Coal]");
        // Adds every "Chance: N%" in the menu: 75 + 25 = 100. The 0.5 tolerance allows for rounded
        // figures.
        double sum = free.stream().flatMap(line -> Pattern.compile("Chance: ([\\d.]+)%").matcher(line).results())
                .mapToDouble(match -> Double.parseDouble(match.group(1))).sum();
        assertEquals(100, sum, 0.5);
        assertEquals("[Alice menu] Crates", host.run("click Alice 22", "wait 1", "menu Alice").get(0));
        assertEquals(List.of("[Alice menu] none open"), host.run("Alice: /crate preview free", "click Alice 26", "menu Alice"));
        host.close();
    }

    @Test
    void keysListsTheKeysHeldOrKeysNone() {
        TestServer host = start();
        host.run("join Bob");
        assertEquals(List.of(p("Bob", "You have no crate keys.")), host.run("Bob: /crate keys"));
        host.run("/crate givekey Bob free 3", "/crate givekey Bob gold 1");
        assertEquals(List.of(p("Bob", "Your crate keys:"), p("Bob", "- Free Crate: 3"), p("Bob", "- Gold Crate: 1")), host.run("Bob: /crate keys"));
        host.run("/crate takekey Bob free 3", "/crate takekey Bob gold 1");
        // Once every key is taken back, no zero counts are listed and the no-keys message returns.
        assertEquals(List.of(p("Bob", "You have no crate keys.")), host.run("Bob: /crate keys"));
        host.close();
    }

    @Test
    void claimGivesTheFreeKeyOncePerIntervalAndExplainsRefusals() {
        TestServer host = start();
        host.run("join Bob");
        // A bare claim takes free, the only crate Bob may claim, and the next claim on it reports
        // the 2h wait. gold has no free-key section and vip is refused for permission.
        assertEquals(List.of(p("Bob", "You claimed 1 free key(s) for the Free Crate."),
                p("Bob", "Your next free key for the Free Crate is ready in 2h."),
                p("Bob", "You have no free key to claim right now."),
                p("Bob", "The Gold Crate has no free key."), p("Bob", "Unknown crate: nope"), p("Bob", "You do not have permission to do that.")),
                host.run("Bob: /crate claim", "Bob: /crate claim free", "Bob: /crate claim", "Bob: /crate claim gold", "Bob: /crate claim nope",
                        "Bob: /crate claim vip"));
        // Only one key results from all those attempts.
        assertEquals(List.of(p("Bob", "Your crate keys:"), p("Bob", "- Free Crate: 1")), host.run("Bob: /crate keys"));
        host.close();
    }

    @Test
    void listNamesCratesInTheSendersLanguageOrListEmpty() {
        TestServer host = start();
        host.run("join Cas nl_NL");
        // The console sees English names in the order of the file, each with its id and reward
        // count.
        assertEquals(List.of("[Console] [GarneDor] Crates:", "[Console] [GarneDor] - Gold Crate (gold) - 1 rewards",
                "[Console] [GarneDor] - VIP Crate (vip) - 1 rewards", "[Console] [GarneDor] - Free Crate (free) - 2 rewards"), host.run("/crate list"));
        // Cas (nl_NL) sees display-name-nl where one exists; index 1 is the first crate line after
        // the header.
        assertEquals(p("Cas", "- Goudkrat (gold) - 1 beloningen"), host.run("Cas: /crate list").get(1));
        // The file can be rewritten after start, and /crate reload picks it up.
        host.file("crates.yml", "crates: {}\n").run("/crate reload");
        assertEquals(List.of("[Console] [GarneDor] There are no crates."), host.run("/crate list"));
        host.close();
    }

    @Test
    void givekeyAndTakekeyReachOfflinePlayersAndCheckTheirArguments() {
        TestServer host = start();
        host.run("join Bob", "quit Bob", "join Alice");
        // Bob is offline. He gets 3 keys, taking 4 is refused as more than he holds, and taking 2
        // works. Missing arguments print the usage, an unknown name is reported, and the non-op
        // Alice is refused.
        assertEquals(List.of("[Console] [GarneDor] Gave 3 Gold Crate key(s) to Bob.",
                "[Console] [GarneDor] Bob does not have that many Gold Crate keys.",
                "[Console] [GarneDor] Took 2 Gold Crate key(s) from Bob.",
                "[Console] [GarneDor] Usage: /crate givekey <player> <crate> <amount>",
                "[Console] [GarneDor] Usage: /crate takekey <player> <crate> <amount>",
                "[Console] [GarneDor] No player named Zed is known.", p("Alice", "You do not have permission to do that.")),
                host.run("/crate givekey Bob gold 3", "/crate takekey Bob gold 4", "/crate takekey Bob gold 2", "/crate givekey Bob gold",
                        "/crate takekey Bob", "/crate givekey Zed gold 1", "Alice: /crate givekey Alice gold 1"));
        host.run("join Bob");
        // 3 given minus 2 taken leaves 1, stored while Bob was offline.
        assertEquals(List.of(p("Bob", "Your crate keys:"), p("Bob", "- Gold Crate: 1")), host.run("Bob: /crate keys"));
        host.close();
    }

    @Test
    void crateBlocksOpenPreviewAreProtectedKeepHologramsAndSurviveARestart() {
        TestServer host = start();
        // "look" aims Alice at a chest at 3, 64, 5 for setblock to bind.
        host.run("join Alice", "op Alice", "/crate givekey Alice gold 1", "look Alice 3 64 5 CHEST");
        assertEquals(List.of(p("Alice", "This block at 3, 64, 5 is now a Gold Crate."), HOLOGRAM, "[entities] 1 in all"),
                host.run("Alice: /crate setblock gold", "entities"));
        // A left click ("hit") on the bound block opens the preview.
        assertEquals("[Alice menu] Gold Crate rewards", host.run("hit Alice", "menu Alice").get(0));
        // Fires a real BlockBreakEvent through the plugin manager. The crate listener must cancel
        // it, even for an op.
        BlockBreakEvent breaking = new BlockBreakEvent(host.server.getWorlds().get(0).getBlockAt(3, 64, 5), host.server.getPlayerExact("Alice"));
        host.server.getPluginManager().callEvent(breaking);
        assertTrue(breaking.isCancelled());
        // Chunk 0, 0 holds the block, so unloading it removes the hologram, and loading it again
        // brings the hologram back.
        assertEquals(List.of("[entities] 0 in all"), host.run("chunk unload 0 0", "entities"));
        assertEquals(List.of(HOLOGRAM, "[entities] 1 in all"), host.run("chunk load 0 0", "entities"));
        host.close();

        // A fresh host reads the saved binding and respawns the hologram without setblock.
        host = new TestServer(dir).start();
        host.run("join Alice", "op Alice");
        assertEquals(List.of("[Server] Alice looks at CHEST at 3 64 5", HOLOGRAM, "[entities] 1 in all"), host.run("look Alice 3 64 5 CHEST", "entities"));
        // A right click ("use") with a key opens the crate.
        assertEquals("[Alice menu] Opening Gold Crate", host.run("use Alice", "menu Alice").get(0));
        assertEquals(List.of(p("Alice", "The crate was removed from this block."), "[entities] 0 in all", p("Alice", "That block is not a crate.")),
                host.run("Alice: /crate removeblock", "entities", "Alice: /crate removeblock"));
        // Once unbound, the chest breaks normally. setblock then finds no block to bind within 6
        // blocks.
        assertEquals(List.of("[Server] Alice broke CHEST", p("Alice", "Look at a block within 6 blocks.")), host.run("hit Alice", "Alice: /crate setblock gold"));
        host.close();
    }

    @Test
    void reloadReadsCratesKeysAndBlocksAndReportsCounts() throws Exception {
        TestServer host = start();
        host.run("join Alice", "op Alice", "look Alice 3 64 5 CHEST", "Alice: /crate setblock gold", "join Bob");
        // Cutting CRATES just before "  free:" leaves only gold and vip.
        host.file("crates.yml", CRATES.substring(0, CRATES.indexOf("  free:")));
        // Writes Bob's key ledger straight to disk under his UUID. The reload must replace his
        // keys with these 4.
        host.file("crate-data.yml", "players:\n  " + host.server.getPlayerExact("Bob").getUniqueId() + ":\n    keys:\n      gold: 4\n");
        // The reply counts 2 crates and the 1 bound block.
        assertEquals(List.of(p("Alice", "Crates reloaded: 2 crate(s), 1 crate block(s).")), host.run("Alice: /crate reload"));
        assertEquals(List.of(HOLOGRAM, "[entities] 1 in all"), host.run("entities"));
        assertEquals(List.of(p("Bob", "Your crate keys:"), p("Bob", "- Gold Crate: 4"), p("Bob", "Unknown crate: free"),
                p("Bob", "You do not have permission to do that.")), host.run("Bob: /crate keys", "Bob: /crate preview free", "Bob: /crate reload"));
        host.close();

        // With physical crates off, no hologram comes back and the bindings on disk are still known.
        host = new TestServer(dir).config("crates.physical.enabled", false).start();
        // With physical crates off, no hologram appears after start.
        host.run("join Alice", "op Alice", "look Alice 3 64 5");
        // The binding is still counted and can be removed, but reload spawns no hologram.
        assertEquals(List.of(p("Alice", "Crates reloaded: 2 crate(s), 1 crate block(s)."), "[entities] 0 in all",
                p("Alice", "The crate was removed from this block.")), host.run("Alice: /crate reload", "entities", "Alice: /crate removeblock"));
        host.close();
    }

    @Test
    void rewardKeysLandInTheLedgerOrAreSkippedWithAWarningWhenCratesAreOff() {
        // A one-day daily cycle whose reward grants 2 gold keys.
        String days = "days:\n  day-1:\n    display-name: \"Keys\"\n    give:\n      keys:\n        gold: 2\n";
        TestServer host = new TestServer(dir).file("crates.yml", CRATES).file("daily-rewards.yml", days).start();
        host.run("join Alice");
        // The key message comes before the claim message, and the keys land in the crate ledger.
        assertEquals(List.of(p("Alice", "You received 2 Gold Crate key(s)."), p("Alice", "You claimed day 1: Keys. Streak: 1"),
                "[GarneDor] INFO: [daily] Alice claimed day 1 (streak 1)."), host.run("Alice: /daily claim"));
        assertEquals(List.of(p("Alice", "Your crate keys:"), p("Alice", "- Gold Crate: 2")), host.run("Alice: /crate keys"));
        host.close();

        // A subdirectory keeps the first host's files out. With crates off, the keys are skipped
        // with a warning while the claim still succeeds.
        host = new TestServer(dir.resolve("off")).config("modules.crates.enabled", false).file("daily-rewards.yml", days).start();
        host.run("join Alice");
        assertEquals(List.of("[GarneDor] WARNING: A reward grants crate keys but the 'crates' module is disabled \u2014 keys were skipped.",
                p("Alice", "You claimed day 1: Keys. Streak: 1"), "[GarneDor] INFO: [daily] Alice claimed day 1 (streak 1)."), host.run("Alice: /daily claim"));
        host.close();
    }

    @Test
    void weightedTableDrawsInProportionToWeight() {
        WeightedTable<String> table = new WeightedTable<>();
        // An empty table draws null and gives every entry 0%.
        assertNull(table.roll(new Random(1)));
        assertEquals(0, table.chancePercent("a"));
        table.add("a", 1);
        table.add("b", 3);
        // A zero-weight entry must never be drawn and has 0% chance.
        table.add("never", 0);
        Map<String, Integer> counts = new HashMap<>();
        Random random = new Random(42);
        // 40 000 draws with a fixed seed. a should come up 1 / (1 + 3) = 25% of the time, within
        // one point.
        for (int i = 0; i < 40_000; i++) {
            counts.merge(table.roll(random), 1, Integer::sum);
        }
        assertEquals(Set.of("a", "b"), counts.keySet());
        assertEquals(0.25, counts.get("a") / 40_000.0, 0.01);
        assertEquals(25.0, table.chancePercent("a"), 1e-9);
        assertEquals(75.0, table.chancePercent("b"), 1e-9);
        assertEquals(0, table.chancePercent("never"));
    }

    @Test
    void itemSpecParsesMapAndStringFormsAndRejectsMalformedOnes() {
        // The material is matched ignoring case, and "1-3" gives min 1 and max 3. The name is kept
        // with its raw & code.
        assertEquals(new ItemSpec(Material.DIAMOND, 1, 3, "&bShiny"), ItemSpec.parse(Map.of("material", "diamond", "amount", "1-3", "name", "&bShiny")));
        // A plain integer amount sets both min and max.
        assertEquals(new ItemSpec(Material.GOLD_INGOT, 4, 4, null), ItemSpec.parse(Map.of("material", "GOLD_INGOT", "amount", 4)));
        assertEquals(new ItemSpec(Material.DIAMOND, 2, 2, null), ItemSpec.parse("DIAMOND 2"));
        assertEquals(new ItemSpec(Material.IRON_INGOT, 2, 5, null), ItemSpec.parse("IRON_INGOT 2-5"));
        // With no amount, the count defaults to 1.
        assertEquals(new ItemSpec(Material.BREAD, 1, 1, null), ItemSpec.parse("BREAD"));
        // A map without a material yields null.
        assertNull(ItemSpec.parse(Map.of("amount", 2)));
        // Rejects an unknown material, a non-number, zero, a reversed range, a negative number, an
        // extra token and empty text.
        for (String bad : List.of("NOPE 2", "DIAMOND x", "DIAMOND 0", "DIAMOND 5-2", "DIAMOND -1", "DIAMOND 1 2", "")) {
            assertNull(ItemSpec.parse(bad), bad);
        }
    }
}
