/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): the host's state (players, the offline
 * cache, ops and permissions, one world whose blocks are kept in world.yml, commands, events, the scheduler) and the loading of one plugin as
 * Paper loads it. Everything sent to a receiver is printed as plain text, a line each, behind its name.
 */
package org.bukkit;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * A concrete final class here. In Bukkit, Server is an interface that the server implementation
 * provides.
 */
public final class Server {

    /** A player the server has seen, while offline. */
    private record Known(UUID getUniqueId, String getName) implements OfflinePlayer {
        @Override
        public boolean isOnline() {
            // Always false, even after the player joins. Bukkit's offline player reports whether
            // that player is online when it is asked.
            return false;
        }
    }

    private final File root;
    private final Consumer<String> out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World("world");
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<String, Player> joinedBefore = new HashMap<>();
    /** Names, ids and ops of every player seen, kept across restarts as Paper keeps its user cache. */
    private final YamlConfiguration users;
    private final Map<String, Set<String>> grants = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private JavaPlugin plugin;

    public Server(File root, Consumer<String> out) {
        this.root = root;
        this.out = out;
        this.users = YamlConfiguration.loadConfiguration(new File(root, "usercache.yml"));
        Bukkit.setServer(this);
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File(root, "world.yml"));
        for (String key : saved.getKeys(false)) {
            String[] xyz = key.split(",");
            world.getBlockAt(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]))
                    .setType(Material.valueOf(saved.getString(key)));
        }
    }

    // --- plugin loading ---------------------------------------------------------------------------

    /** Loads the plugin jar (or class folder) as Paper does: plugin.yml, main class, init, onEnable. */
    public JavaPlugin loadPlugin(File location) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[]{location.toURI().toURL()}, Server.class.getClassLoader());
        Map<?, ?> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        PluginMeta meta = new PluginMeta(String.valueOf(description.get("name")),
                String.valueOf(description.get("version")), String.valueOf(description.get("main")));
        if (description.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((name, settings) -> {
                PluginCommand command = new PluginCommand(String.valueOf(name));
                commands.put(command.getName(), command);
                if (settings instanceof Map<?, ?> map && map.get("aliases") instanceof List<?> aliases) {
                    aliases.forEach(alias -> commands.put(String.valueOf(alias), command));
                }
            });
        }
        if (description.get("permissions") instanceof Map<?, ?> declared) {
            declared.forEach((name, settings) -> permissionDefaults.put(String.valueOf(name),
                    settings instanceof Map<?, ?> map && map.get("default") != null
                            ? String.valueOf(map.get("default")).toLowerCase(Locale.ROOT) : "op"));
        }
        plugin = (JavaPlugin) Class.forName(meta.getMainClass(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, meta, new File(root, "plugins/" + meta.getName()), loader);
        println("[Server] Enabling " + meta.getName() + " v" + meta.getVersion());
        try {
            plugin.onEnable();
        } catch (RuntimeException | LinkageError e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + meta.getName(), e);
            // This stub then stops the whole host: it disables the plugin, cancels tasks,
            // unregisters listeners and saves world.yml. Paper logs the error and keeps the server
            // running.
            shutdown();
        }
        return plugin;
    }

    /** Disables the plugin (on stop), as Paper does on shutdown. */
    public void shutdown() {
        if (plugin != null) {
            println("[Server] Disabling " + plugin.getName());
            plugin.onDisable();
            plugin = null;
        }
        scheduler.cancelTasks();
        pluginManager.unregisterAll();
        YamlConfiguration saved = new YamlConfiguration();
        world.getBlocks().stream().filter(block -> !block.getType().isAir()).forEach(block -> saved.set(
                block.getX() + "," + block.getY() + "," + block.getZ(), block.getType().name()));
        try {
            saved.save(new File(root, "world.yml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    // --- output -----------------------------------------------------------------------------------

    public void println(String line) {
        out.accept(line);
    }

    /** Prints a message as plain text, a line each, behind the receiver's name. */
    public void print(String receiver, Component message) {
        for (String line : PlainTextComponentSerializer.plainText().serialize(message).split("\n", -1)) {
            println("[" + receiver + "] " + line);
        }
    }

    // --- players ----------------------------------------------------------------------------------

    public Player join(String name, String locale) {
        String key = name.toLowerCase(Locale.ROOT);
        if (online.containsKey(key)) {
            return online.get(key);
        }
        String cached = users.getString("players." + key + ".uuid");
        UUID id = cached != null ? UUID.fromString(cached)
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Locale clientLocale = Locale.forLanguageTag(locale.replace('_', '-'));
        Player player = joinedBefore.computeIfAbsent(key,
                k -> new Player(this, id, name, clientLocale, new Location(world, 0.5, 64, 0.5)));
        player.rejoin(true, clientLocale);
        online.put(key, player);
        users.set("players." + key + ".name", name);
        users.set("players." + key + ".uuid", id.toString());
        saveUsers();
        println("[Server] " + name + " joined the game");
        // Only PlayerJoinEvent fires here. Paper also fires login events before the join.
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        // No PlayerQuitEvent fires when a player leaves here, unlike Paper, which fires one on
        // every quit.
        Player player = online.remove(name.toLowerCase(Locale.ROOT));
        if (player != null) {
            player.closeInventory();
            player.rejoin(false, player.locale());
            println("[Server] " + player.getName() + " left the game");
        }
    }

    public void op(String name) {
        List<String> ops = users.getStringList("ops");
        ops.add(name.toLowerCase(Locale.ROOT));
        users.set("ops", ops);
        saveUsers();
        println("[Server] Made " + name + " a server operator");
    }

    public boolean isOp(String name) {
        return users.getStringList("ops").contains(name.toLowerCase(Locale.ROOT));
    }

    public void grant(String name, String permission) {
        grants.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new HashSet<>()).add(permission);
        println("[Server] Gave " + name + " the permission " + permission);
    }

    /** An explicit grant, else the plugin.yml default (true, false, op, not op); undeclared: ops only. */
    public boolean hasPermission(Player player, String permission) {
        if (grants.getOrDefault(player.getName().toLowerCase(Locale.ROOT), Set.of()).contains(permission)) {
            return true;
        }
        // Only the exact strings "true", "op" and "not op" match here, so a default of "notop" or
        // "!op" gives false. Bukkit's PermissionDefault also accepts such spellings and aliases.
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "not op" -> !player.isOp();
            case "op" -> player.isOp();
            default -> false;
        };
    }

    private void saveUsers() {
        try {
            users.save(new File(root, "usercache.yml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    public Player getPlayerExact(String name) {
        return online.get(name.toLowerCase(Locale.ROOT));
    }

    public Player getPlayer(UUID id) {
        return online.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** An online player, or one seen before, by name; null for a name never seen. */
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (online.containsKey(key)) {
            return online.get(key);
        }
        String id = users.getString("players." + key + ".uuid");
        return id == null ? null : new Known(UUID.fromString(id), users.getString("players." + key + ".name"));
    }

    // --- commands ---------------------------------------------------------------------------------

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** Runs a command line (without the slash) for the sender; a console line no plugin owns is printed. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            if (sender instanceof Player) {
                sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            } else {
                println("[Console command] " + commandLine.trim());
            }
            return false;
        }
        try {
            return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", e);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
            return false;
        }
    }

    /** The completions for a partial command line (without the slash). */
    public List<String> tabComplete(CommandSender sender, String partial) {
        String[] parts = partial.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null || parts.length < 2) {
            return List.of();
        }
        return new ArrayList<>(command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length)));
    }

    // --- world, events, scheduler -----------------------------------------------------------------

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public List<World> getWorlds() {
        return List.of(world);
    }

    public Entity getEntity(UUID id) {
        return world.getEntities().stream().filter(entity -> entity.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
