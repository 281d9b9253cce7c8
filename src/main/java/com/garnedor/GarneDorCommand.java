/*
 * Handles the admin command: after a permission check, "reload" reloads config, messages and
 * modules, "status" (also used with no arguments) lists every registered module as on or off, and
 * any other word shows usage.
 */
package com.garnedor;

import com.garnedor.command.AbstractCommand;
import com.garnedor.command.CommandException;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;

/**
 * The {@code /garnedor} admin command: reload and status.
 */
public final class GarneDorCommand extends AbstractCommand {

    public GarneDorCommand(GarneDorPlugin plugin) {
        super(plugin);
    }

    @Override
    protected void run(CommandSender sender, String[] args) throws CommandException {
        requirePermission(sender, "garnedor.admin");
        // Lowercasing with Locale.ROOT lets "RELOAD" match whatever the server locale is.
        String sub = args.length == 0 ? "status" : args[0].toLowerCase(Locale.ROOT);

        switch (sub) {
            case "reload" -> {
                plugin.reloadEverything();
                // Fetched after reloadEverything, so the confirmation comes from the freshly built
                // message manager.
                plugin.messages().send(sender, "core.reloaded");
            }
            case "status" -> {
                plugin.messages().send(sender, "core.status-header",
                        Map.of("version", plugin.getPluginMeta().getVersion()));
                for (String id : plugin.modules().registeredIds()) {
                    plugin.messages().send(sender,
                            plugin.modules().isActive(id) ? "core.status-module-on" : "core.status-module-off",
                            Map.of("module", id));
                }
            }
            default -> plugin.messages().send(sender, "core.usage");
        }
    }

    @Override
    protected List<String> complete(CommandSender sender, String[] args) {
        // Only the first argument is completed, and senders without the admin permission get
        // nothing.
        if (args.length == 1 && sender.hasPermission("garnedor.admin")) {
            return List.of("status", "reload");
        }
        return List.of();
    }
}
