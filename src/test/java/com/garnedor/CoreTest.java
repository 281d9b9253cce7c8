/*
 * Drives the plugin end to end on a TestServer in a fresh temporary directory, feeding it scripted
 * lines such as "join", "op", "perm" and slash commands, and comparing the lines that run returns
 * with the exact expected output. Each test seeds config keys or data files before start, asserts,
 * then closes the host. One test starts a second host with different config to check another
 * setting. Expected lines carry a sender prefix such as "[Console]", "[Alice]" or "[Alice tab]"
 * before the plugin tag.
 */
package com.garnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 to 5 and 30: enable and disable, status, reload, languages, module toggles, tab completion. */
class CoreTest {

    /**
     * JUnit gives each test a new empty directory, so files written in one test never reach
     * another.
     */
    @TempDir
    Path dir;

    @Test
    void enableWritesDefaultsOnceAndEnablesModulesInOrder() throws Exception {
        // crates.yml is written before start, so the later equality check proves that enabling
        // keeps an existing file and does not overwrite it with the default.
        TestServer host = new TestServer(dir).file("crates.yml", "crates: {}\n").start();
        String log = String.join("\n", host.out);
        // Compares positions in the joined log to require the order crates, then daily, then vote.
        // The whole log is the failure message.
        assertTrue(log.indexOf("Enabled module: crates") < log.indexOf("Enabled module: daily")
                && log.indexOf("Enabled module: daily") < log.indexOf("Enabled module: vote"), log);
        // Every default file must exist after enable, including both bundled languages and the
        // daily rewards file that was not seeded.
        for (String file : List.of("config.yml", "lang/messages_en.yml", "lang/messages_nl.yml", "crates.yml", "daily-rewards.yml")) {
            assertTrue(Files.exists(host.data(file)), file);
        }
        assertEquals("crates: {}\n", Files.readString(host.data("crates.yml")), "an admin's file is kept");
        host.close();
        // The disable line must be the last output, so nothing is logged after it.
        assertTrue(host.out.get(host.out.size() - 1).contains("Disabling GarneDor"));
    }

    @Test
    void statusListsModulesAndUsageAndPermissionAreChecked() {
        TestServer host = new TestServer(dir).start();
        // A header with the version, then one line per module in the order the modules were
        // enabled.
        assertEquals(List.of("[Console] [GarneDor] GarneDor v1.0.0 modules:", "[Console] [GarneDor] - crates: on",
                "[Console] [GarneDor] - daily: on", "[Console] [GarneDor] - vote: on"), host.run("/garnedor status"));
        assertEquals(List.of("[Console] [GarneDor] Usage: /garnedor [status|reload]"), host.run("/garnedor bogus"));
        host.run("join Alice");
        // A joined player who is not op is refused even for the bare command.
        assertEquals(List.of("[Alice] [GarneDor] You do not have permission to do that."), host.run("Alice: /garnedor"));
        host.close();
    }

    @Test
    void reloadReadsLanguageEditsAndModuleFiles() throws Exception {
        TestServer host = new TestServer(dir).start();
        Path en = host.data("lang/messages_en.yml");
        // Edits the English header on disk while the server runs. {version} is kept, so the
        // reloaded text still gets 1.0.0 filled in.
        Files.writeString(en, Files.readString(en).replace("&6GarneDor &ev{version} &7modules:", "Edited {version}"));
        Path crates = host.data("crates.yml");
        Files.writeString(crates, Files.readString(crates).replace("&eStarter Crate", "Edited Crate"));
        assertEquals(List.of("[Console] [GarneDor] Configuration, languages and modules reloaded."), host.run("/garnedor reload"));
        assertEquals("[Console] [GarneDor] Edited 1.0.0", host.run("/garnedor status").get(0));
        assertTrue(host.run("/crate list").contains("[Console] [GarneDor] - Edited Crate (starter) - 3 rewards"));
        // After default-language changes, the reload reply is already Dutch, so it is read from
        // the newly loaded language.
        host.config("default-language", "nl");
        assertEquals(List.of("[Console] [GarneDor] Configuratie, talen en modules opnieuw geladen."), host.run("/garnedor reload"));
        host.close();
    }

    @Test
    void languageFollowsPermissionThenClientLocaleThenDefault() {
        // German is enabled by the languages list and by a file holding only one key.
        TestServer host = new TestServer(dir).config("languages", List.of("en", "nl", "de"))
                .file("lang/messages_de.yml", "error:\n  no-permission: \"Keine Berechtigung.\"\n").start();
        // Bram (nl_NL) gets Dutch and Carl (de_DE) gets German. Dana also has nl_NL but holds
        // garnedor.lang.en, and that permission must win over her locale.
        host.run("join Bram nl_NL", "join Carl de_DE", "join Dana nl_NL", "perm Dana garnedor.lang.en");
        assertEquals(List.of("[Bram] [GarneDor] Je hebt geen toestemming om dat te doen.",
                "[Carl] [GarneDor] Keine Berechtigung.",
                "[Dana] [GarneDor] You do not have permission to do that."),
                host.run("Bram: /garnedor", "Carl: /garnedor", "Dana: /garnedor"));
        assertEquals(List.of("[Carl] [GarneDor] You have no crate keys."), host.run("Carl: /crate keys"),
                "a key missing from German falls back to English");
        host.close();

        // With use-client-locale off, Bram's nl_NL locale is ignored and the English default
        // applies.
        host = new TestServer(dir).config("use-client-locale", false).start();
        host.run("join Bram nl_NL");
        assertEquals(List.of("[Bram] [GarneDor] You do not have permission to do that."), host.run("Bram: /garnedor"));
        host.close();
    }

    @Test
    void moduleSwitchedOffIsNotEnabled() {
        TestServer host = new TestServer(dir).config("modules.vote.enabled", false).start();
        assertTrue(host.out.contains("[GarneDor] INFO: Module 'vote' disabled by config."));
        assertTrue(host.run("/garnedor status").contains("[Console] [GarneDor] - vote: off"));
        // With the module off, /vote produces no output at all.
        assertEquals(List.of(), host.run("/vote"));
        host.close();
    }

    @Test
    void tabCompletionOffersAdminSubcommandsToAdminsOnly() {
        TestServer host = new TestServer(dir).start();
        host.run("join Alice", "join Bram", "op Alice");
        // Each tab line yields one "[name tab]" line of completions joined by commas. An empty
        // result leaves nothing after the prefix, as for Bram on /garnedor. Subcommands such as
        // reload, givekey and setblock appear only for the op Alice. The partial word "g" narrows
        // to givekey, "open " offers the default crate ids, and Bram gets nothing after givekey.
        assertEquals(List.of("[Alice tab] status, reload", "[Bram tab] ",
                "[Alice tab] open, preview, keys, claim, list, givekey, takekey, setblock, removeblock, reload",
                "[Bram tab] open, preview, keys, claim, list",
                "[Alice tab] claim, streak, reset, reload", "[Bram tab] claim, streak",
                "[Alice tab] party, test, key, reload", "[Bram tab] party",
                "[Bram tab] vote, starter", "[Alice tab] givekey", "[Bram tab] "),
                host.run("tab Alice: /garnedor ", "tab Bram: /garnedor ", "tab Alice: /crate ", "tab Bram: /crate ",
                        "tab Alice: /daily ", "tab Bram: /daily ", "tab Alice: /vote ", "tab Bram: /vote ",
                        "tab Bram: /crate open ", "tab Alice: /crate g", "tab Bram: /crate givekey "));
        host.close();
    }
}
