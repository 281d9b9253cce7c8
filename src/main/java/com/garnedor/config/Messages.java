package com.garnedor.config;

import com.garnedor.util.Text;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Localized message source for command feedback and the public API.
 *
 * <p>The language is chosen <em>per message</em>, at send time, by a pluggable resolver — so a
 * mixed-language server gives each player messages in their own language. Without a resolver,
 * the fixed default language is used.</p>
 *
 * <p>Every lookup is resolved against a key across these levels:</p>
 * <ol>
 *   <li><strong>live</strong> language file on disk (the admin's own edits)</li>
 *   <li><strong>bundled</strong> language file shipped in the plugin jar</li>
 *   <li>the same lookup in the default language</li>
 * </ol>
 * If the key is missing everywhere, {@code missing:<key>} is rendered.</p>
 */
public final class Messages {

    /** Decides which language code a recipient reads. Return {@code null} to use the default. */
    @FunctionalInterface
    public interface LanguageResolver {
        String codeFor(CommandSender sender);
    }

    private final Plugin plugin;
    private final String defaultLanguage;
    private final Map<String, YamlConfiguration> live = new HashMap<>();
    private final Map<String, YamlConfiguration> bundled = new HashMap<>();
    private LanguageResolver languageResolver = sender -> null;
    private String prefix = "";

    /**
     * @param plugin          the owning plugin (source of its own bundled defaults)
     * @param defaultLanguage fallback language; {@code "en"} when null or blank
     */
    public Messages(Plugin plugin, String defaultLanguage) {
        this.plugin = plugin;
        this.defaultLanguage = defaultLanguage == null || defaultLanguage.isBlank() ? "en" : defaultLanguage;
    }

    /** Sets how each message's recipient language is chosen. Defaults to always {@code null}. */
    public void setLanguageResolver(LanguageResolver resolver) {
        if (resolver != null) {
            this.languageResolver = resolver;
        }
    }

    /**
     * Loads the given languages from {@code lang/messages_<code>.yml} on disk and from the
     * bundled copy in the plugin jar, then reads the prefix from the default language.
     */
    public void load(List<String> languages) {
        live.clear();
        bundled.clear();
        for (String code : languages) {
            live.put(code, loadLive(code));
            YamlConfiguration ships = loadBundled(code);
            if (ships != null) {
                bundled.put(code, ships);
            }
        }
        prefix = raw(defaultLanguage, "prefix");
        if (prefix.startsWith("missing:")) {
            prefix = "";
        }
    }

    /** Languages currently loaded. */
    public List<String> loadedLanguages() {
        return List.copyOf(live.keySet());
    }

    private YamlConfiguration loadLive(String code) {
        File file = new File(plugin.getDataFolder(), "lang/messages_" + code + ".yml");
        return YamlConfiguration.loadConfiguration(file);
    }

    private YamlConfiguration loadBundled(String code) {
        try (InputStream in = plugin.getResource("lang/messages_" + code + ".yml")) {
            if (in == null) {
                return null;
            }
            return YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /** The language code this sender reads (for callers that render per recipient themselves). */
    public String languageOf(CommandSender sender) {
        return languageCode(sender);
    }

    /** The language code this sender should read, validated to a loaded language. */
    private String languageCode(CommandSender sender) {
        String code = languageResolver.codeFor(sender);
        if (code != null && (live.containsKey(code) || bundled.containsKey(code))) {
            return code;
        }
        return defaultLanguage;
    }

    /** Raw message for a key, resolving across live → bundled → default language. */
    public String raw(CommandSender sender, String path) {
        return raw(languageCode(sender), path);
    }

    /** Raw message for a key in an explicit language code, falling back to the default. */
    public String raw(String code, String path) {
        YamlConfiguration liveConfig = live.get(code);
        if (liveConfig != null && liveConfig.isString(path)) {
            return liveConfig.getString(path);
        }
        YamlConfiguration bundledConfig = bundled.get(code);
        if (bundledConfig != null && bundledConfig.isString(path)) {
            return bundledConfig.getString(path);
        }
        if (!code.equals(defaultLanguage)) {
            return raw(defaultLanguage, path);
        }
        return "missing:" + path;
    }

    /** Raw message list for a key in an explicit language code, falling back to the default. */
    private List<String> rawList(String code, String path) {
        YamlConfiguration liveConfig = live.get(code);
        if (liveConfig != null && liveConfig.isList(path)) {
            return liveConfig.getStringList(path);
        }
        YamlConfiguration bundledConfig = bundled.get(code);
        if (bundledConfig != null && bundledConfig.isList(path)) {
            return bundledConfig.getStringList(path);
        }
        if (!code.equals(defaultLanguage)) {
            return rawList(defaultLanguage, path);
        }
        return List.of();
    }

    /** Raw text for a key in the given recipient's language (not prefixed). */
    public String text(CommandSender sender, String path) {
        return text(sender, path, Map.of());
    }

    /** Raw text with placeholders resolved, in the recipient's language (not prefixed). */
    public String text(CommandSender sender, String path, Map<String, String> placeholders) {
        return Text.replace(raw(languageCode(sender), path), placeholders);
    }

    public List<String> lines(CommandSender sender, String path) {
        return lines(sender, path, Map.of());
    }

    /** Raw lines with placeholders resolved, in the recipient's language. */
    public List<String> lines(CommandSender sender, String path, Map<String, String> placeholders) {
        List<String> source = rawList(languageCode(sender), path);
        List<String> result = new ArrayList<>(source.size());
        for (String line : source) {
            result.add(Text.replace(line, placeholders));
        }
        return result;
    }

    /** The component for a key with the current prefix, in the recipient's language. */
    public Component get(CommandSender sender, String path) {
        return get(sender, path, Map.of());
    }

    /** The prefixed component for a key in the recipient's language, placeholders resolved. */
    public Component get(CommandSender sender, String path, Map<String, String> placeholders) {
        return Text.component(prefix + text(sender, path, placeholders));
    }

    /** The component for a key in the recipient's language WITHOUT the prefix — for action bars. */
    public Component bare(CommandSender sender, String path, Map<String, String> placeholders) {
        return Text.component(text(sender, path, placeholders));
    }

    /** Sends a prefixed key message in the recipient's language. */
    public void send(CommandSender sender, String path) {
        sender.sendMessage(get(sender, path));
    }

    /** Sends a prefixed key message with placeholders, in the recipient's language. */
    public void send(CommandSender sender, String path, Map<String, String> placeholders) {
        sender.sendMessage(get(sender, path, placeholders));
    }

    /** Sends a multi-line key in the recipient's language (each line unprefixed). */
    public void sendList(CommandSender sender, String path, Map<String, String> placeholders) {
        for (String line : lines(sender, path, placeholders)) {
            sender.sendMessage(Text.component(line));
        }
    }

    /** Shows an unprefixed message on the player's action bar. */
    public void actionBar(Player player, String path, Map<String, String> placeholders) {
        player.sendActionBar(bare(player, path, placeholders));
    }

    /** Current prefix string, useful when a module builds its own composite messages. */
    public String prefix() {
        return prefix;
    }
}
