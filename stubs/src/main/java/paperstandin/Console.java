/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): the console of the stand-in host. It
 * loads the plugin as Paper would and takes one line at a time, from standard input or from a test:
 *   join <name> [locale] | quit <name> | op <name> | perm <name> <permission>
 *   <name>: /<command line> | /<command line> (the console) | tab <name>: /<partial command line>
 *   click <name> <slot> [right] | close <name> | menu <name> | inventory <name>
 *   look <name> <x> <y> <z> [material] | use <name> | hit <name>
 *   chunk load|unload <cx> <cz> | entities | wait <ticks> | stop
 */
package paperstandin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;

public final class Console {

    private static final Pattern PLAYER_LINE = Pattern.compile("(tab )?(\\S+): /(.*)");

    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    /** Usage: {@code Console <plugin jar> [server folder]}; reads lines until stop or the end of input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 1 ? args[1] : "run"), System.out::println);
        server.loadPlugin(new File(args[0]));
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && console.execute(line); line = in.readLine()) {
            System.out.flush();
        }
        server.shutdown();
    }

    /** Runs one console line; false once the line is stop. */
    public boolean execute(String line) {
        String text = line.strip();
        // A tab line keeps its trailing space: "tab Alice: /crate " completes the next word.
        Matcher said = PLAYER_LINE.matcher(line.stripLeading());
        String[] words = text.split("\\s+");
        try {
            if (text.isEmpty() || text.startsWith("#")) {
                return true;
            } else if (text.startsWith("/")) {
                server.dispatchCommand(server.getConsoleSender(), text.substring(1));
            } else if (said.matches()) {
                Player player = player(said.group(2));
                if (said.group(1) != null) {
                    server.println("[" + player.getName() + " tab] " + String.join(", ", server.tabComplete(player, said.group(3))));
                } else {
                    server.dispatchCommand(player, said.group(3));
                }
            } else {
                switch (words[0]) {
                    case "join" -> server.join(words[1], words.length > 2 ? words[2] : "en_US");
                    case "quit" -> server.quit(words[1]);
                    case "op" -> server.op(words[1]);
                    case "perm" -> server.grant(words[1], words[2]);
                    case "click" -> {
                        Player player = player(words[1]);
                        server.getPluginManager().callEvent(new InventoryClickEvent(player.getOpenInventory(),
                                Integer.parseInt(words[2]), words.length > 3 && words[3].equals("right")));
                    }
                    case "close" -> player(words[1]).closeInventory();
                    case "menu" -> menu(player(words[1]));
                    case "inventory" -> inventory(player(words[1]));
                    case "look" -> look(player(words[1]), words);
                    case "use", "hit" -> click(player(words[1]), words[0].equals("hit"));
                    case "chunk" -> {
                        int x = Integer.parseInt(words[2]);
                        int z = Integer.parseInt(words[3]);
                        if (words[1].equals("load")) {
                            server.getWorlds().get(0).loadChunk(x, z);
                        } else {
                            server.getWorlds().get(0).unloadChunk(x, z);
                        }
                    }
                    case "entities" -> entities();
                    case "wait" -> {
                        // Scheduled tasks advance only when a wait line is given, one tick per
                        // loop, while a real server ticks on its own about twenty times a second.
                        for (int tick = Integer.parseInt(words[1]); tick > 0; tick--) {
                            server.getScheduler().tick();
                        }
                    }
                    case "stop" -> {
                        return false;
                    }
                    default -> server.println("[Server] Unknown console line: " + text);
                }
            }
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            server.println("[Server] Cannot run '" + text + "': " + e.getMessage());
        }
        return true;
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void menu(Player player) {
        Inventory top = player.getOpenInventory().getTopInventory();
        String tag = "[" + player.getName() + " menu] ";
        if (top.getHolder() == player) {
            server.println(tag + "none open");
            return;
        }
        server.println(tag + PlainTextComponentSerializer.plainText().serialize(top.title()));
        for (int slot = 0; slot < top.getSize(); slot++) {
            if (top.getItem(slot) != null) {
                server.println(tag + slot + ": " + top.getItem(slot));
            }
        }
    }

    private void inventory(Player player) {
        String tag = "[" + player.getName() + " inventory] ";
        server.println(tag + "level " + player.getLevel() + ", experience " + player.getTotalExperience());
        for (int slot = 0; slot < player.getInventory().getSize(); slot++) {
            if (player.getInventory().getItem(slot) != null) {
                server.println(tag + slot + ": " + player.getInventory().getItem(slot));
            }
        }
    }

    private void look(Player player, String[] words) {
        Block block = server.getWorlds().get(0).getBlockAt(
                Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
        if (words.length > 5) {
            Material material = Material.matchMaterial(words[5]);
            if (material == null) {
                throw new IllegalArgumentException("unknown material " + words[5]);
            }
            block.setType(material);
        }
        player.setTargetBlock(block);
        server.println("[Server] " + player.getName() + " looks at " + block.getType()
                + " at " + block.getX() + " " + block.getY() + " " + block.getZ());
    }

    /** A right click (use) or a left click (hit) on the targeted block; a hit not cancelled breaks it. */
    private void click(Player player, boolean hit) {
        Block block = player.getTargetBlockExact(6);
        if (block == null) {
            throw new IllegalArgumentException(player.getName() + " looks at no block");
        }
        PlayerInteractEvent interact = new PlayerInteractEvent(player,
                hit ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, block);
        server.getPluginManager().callEvent(interact);
        if (hit && !interact.isCancelled()) {
            BlockBreakEvent breaking = new BlockBreakEvent(block, player);
            server.getPluginManager().callEvent(breaking);
            if (!breaking.isCancelled()) {
                server.println("[Server] " + player.getName() + " broke " + block.getType());
                block.setType(Material.AIR);
            }
        }
    }

    private void entities() {
        for (Entity entity : server.getWorlds().get(0).getEntities()) {
            server.println("[entities] " + entity.describe() + " at " + entity.getLocation());
        }
        server.println("[entities] " + server.getWorlds().get(0).getEntities().size() + " in all");
    }
}
