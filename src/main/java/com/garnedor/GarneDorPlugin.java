package com.garnedor;

import com.garnedor.config.Messages;
import com.garnedor.gui.MenuListener;
import com.garnedor.module.ModuleManager;
import com.garnedor.module.Services;
import com.garnedor.modules.crate.CrateModule;
import com.garnedor.modules.daily.DailyModule;
import com.garnedor.modules.vote.VoteModule;
import com.garnedor.util.TimeFormat;

import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Paper entry point for GarneDor — a module-based reward platform.
 *
 * <p>Startup wiring:</p>
 * <ol>
 *   <li>ensure shipped config/lang files exist on disk (once)</li>
 *   <li>load the message manager with the configured languages</li>
 *   <li>register listeners and the module manager</li>
 *   <li>register available modules and enable them</li>
 * </ol>
 */
public final class GarneDorPlugin extends JavaPlugin {

    private Messages messages;
    private Services services;
    private ModuleManager modules;

    @Override
    public void onEnable() {
        // --- disk defaults, written once -------------------------------------------------
        saveDefaultConfig();
        saveBundledDefaults();

        services = new Services();

        // --- messages --------------------------------------------------------------------
        loadMessages();

        // --- core listeners --------------------------------------------------------------
        getServer().getPluginManager().registerEvents(new MenuListener(), this);

        // --- modules ---------------------------------------------------------------------
        modules = new ModuleManager(this);
        modules.register(new CrateModule());
        modules.register(new DailyModule());
        modules.register(new VoteModule());
        modules.enableAll();

        // --- command ---------------------------------------------------------------------
        new GarneDorCommand(this).register("garnedor");

        getLogger().info("GarneDor enabled with modules: " + String.join(", ", modules.activeIds()));
    }

    @Override
    public void onDisable() {
        if (modules != null) {
            modules.disableAll();
        }
        if (services != null) {
            services.clear();
        }
    }

    /** Reloads {@code config.yml} (the default language too) and all language files, then reloads the modules. */
    public void reloadEverything() {
        reloadConfig();
        loadMessages();
        modules.reloadAll();
    }

    /** Builds the message manager from the configured default language and languages. */
    private void loadMessages() {
        messages = new Messages(this, getConfig().getString("default-language", "en"));
        messages.setLanguageResolver(this::resolveLanguage);
        messages.load(languages());
    }

    private List<String> languages() {
        List<String> configured = getConfig().getStringList("languages");
        return configured.isEmpty() ? List.of("en", "nl") : configured;
    }

    /**
     * Resolves a player's language. Permission {@code garnedor.lang.<code>} is checked first;
     * otherwise the client locale is used when {@code use-client-locale} is on. {@code null} tells
     * the message manager to fall back.
     */
    private String resolveLanguage(CommandSender sender) {
        if (sender instanceof Player player) {
            for (String code : languages()) {
                if (player.hasPermission("garnedor.lang." + code)) {
                    return code;
                }
            }
            if (getConfig().getBoolean("use-client-locale", true)) {
                return player.locale().getLanguage(); // "nl_NL" -> "nl"
            }
            return null;
        }
        return null; // console / other senders get the default language
    }

    /** Copies bundled defaults to disk without overwriting admin edits. */
    private void saveBundledDefaults() {
        for (String resource : List.of("lang/messages_en.yml", "lang/messages_nl.yml",
                "daily-rewards.yml", "crates.yml")) {
            if (getResource(resource) != null) {
                saveResource(resource, false);
            }
        }
    }

    public Messages messages() {
        return messages;
    }

    public Services services() {
        return services;
    }

    public ModuleManager modules() {
        return modules;
    }

    /** Formats a duration with viewer-localized units. */
    public String formatDuration(CommandSender viewer, long seconds) {
        return TimeFormat.compact(seconds, Map.of(
                TimeFormat.DAY, messages.text(viewer, "time.day"),
                TimeFormat.HOUR, messages.text(viewer, "time.hour"),
                TimeFormat.MINUTE, messages.text(viewer, "time.minute"),
                TimeFormat.SECOND, messages.text(viewer, "time.second")));
    }
}
