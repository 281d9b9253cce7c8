package com.garnedor.command;

import com.garnedor.GarneDorPlugin;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Base of every GarneDor command: binds the executor and tab completer, and turns a thrown
 * {@link CommandException} into its message, in the sender's language.
 */
public abstract class AbstractCommand implements CommandExecutor, TabCompleter {

    protected final GarneDorPlugin plugin;

    protected AbstractCommand(GarneDorPlugin plugin) {
        this.plugin = plugin;
    }

    /** Binds this command to the plugin.yml command {@code name}. */
    public void register(String name) {
        PluginCommand command = plugin.getCommand(name);
        command.setExecutor(this);
        command.setTabCompleter(this);
    }

    protected abstract void run(CommandSender sender, String[] args) throws CommandException;

    protected abstract List<String> complete(CommandSender sender, String[] args);

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        try {
            run(sender, args);
        } catch (CommandException e) {
            plugin.messages().send(sender, e.messageKey(), e.placeholders());
        }
        return true;
    }

    /** The completions that start with what is typed so far. */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        String typed = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        return complete(sender, args).stream()
                .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(typed))
                .toList();
    }

    protected void requirePermission(CommandSender sender, String permission) throws CommandException {
        if (!sender.hasPermission(permission)) {
            throw new CommandException("error.no-permission");
        }
    }

    protected Player requirePlayer(CommandSender sender) throws CommandException {
        if (sender instanceof Player player) {
            return player;
        }
        throw new CommandException("error.player-only");
    }

    protected int parseInt(String raw) throws CommandException {
        try {
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            throw new CommandException("error.not-a-number", Map.of("value", raw));
        }
    }

    protected List<String> onlinePlayerNames() {
        return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
    }
}
