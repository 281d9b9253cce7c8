/*
 * Ties block coordinates to crate ids, saves those ties in crate-blocks.yml and shows a text
 * hologram above each bound block. The constructor loads the bindings. start then sweeps stray
 * tagged holograms and spawns one for each binding whose chunk is loaded, and the chunk handlers
 * add or forget holograms as chunks come and go. Clicks on a bound block reach the preview or
 * opening menu through handleClick. bindings is the saved state and is written by save after each
 * change; holograms only tracks the ids of display entities currently spawned.
 */
package com.garnedor.modules.crate;

import com.garnedor.GarneDorPlugin;
import com.garnedor.storage.YamlStore;
import com.garnedor.util.Text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.persistence.PersistentDataType;

/**
 * Binds world blocks to crates, so a player can click a block in the world to
 * preview or open its crate.
 *
 * Bindings are stored in crate-blocks.yml keyed by block coordinates.
 */
public final class PhysicalCrateService {

    /** Identifies a block's world coordinates, used as a map / file key. */
    public record BlockKey(String world, int x, int y, int z) {

        /**
         * Keys by world name and integer coordinates, so two lookups of the same block compare
         * equal through the record's generated equals and hashCode.
         */
        public static BlockKey of(Block block) {
            return new BlockKey(block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
        }

        /** Flat key safe to use as a ConfigurationSection path. */
        public String path() {
            // Joins the parts with underscores, for example world, 10, 64, -3 gives
            // world_10_64_-3. It names the YAML node and is stored as the hologram marker value;
            // load reads the coordinates back from the child fields, not from this name.
            return world + "_" + x + "_" + y + "_" + z;
        }

        /**
         * Returns null when the world is not loaded. Centres x and z in the block but keeps y at
         * the block's base, so callers add their own height.
         */
        public Location center() {
            World bukkitWorld = Bukkit.getWorld(world);
            return bukkitWorld == null ? null : new Location(bukkitWorld, x + 0.5, y, z + 0.5);
        }
    }

    private final GarneDorPlugin plugin;
    private final CrateService crateService;
    private final YamlStore store;
    /**
     * Tag written into each hologram's persistent data so removeTaggedEntities can find displays
     * whose ids are no longer in holograms.
     */
    private final NamespacedKey markerKey;

    /**
     * Saved block-to-crate map; ids are lower-cased on load and taken from the registry definition
     * on bind.
     */
    private final Map<BlockKey, String> bindings = new LinkedHashMap<>();
    /** Live hologram per bound block while its chunk is loaded. */
    private final Map<BlockKey, UUID> holograms = new LinkedHashMap<>();

    /**
     * Bindings are read at once, but no entity is spawned until start is called.
     */
    public PhysicalCrateService(GarneDorPlugin plugin, CrateService crateService) {
        this.plugin = plugin;
        this.crateService = crateService;
        this.store = new YamlStore(plugin, "crate-blocks.yml");
        this.markerKey = new NamespacedKey(plugin, "crate_hologram");
        load();
    }

    // Lifecycle

    public void start() {
        // Clears every tagged display first so a repeated start cannot leave two holograms on one
        // block.
        removeTaggedEntities();
        spawnAllHolograms();
    }

    public void stop() {
        for (UUID id : new ArrayList<>(holograms.values())) {
            Entity entity = Bukkit.getEntity(id);
            if (entity != null) {
                entity.remove();
            }
        }
        holograms.clear();
        // The tagged sweep catches displays that still exist but are no longer tracked in
        // holograms.
        removeTaggedEntities();
    }

    /**
     * Re-reads the bindings and respawns the holograms, only while {@code crates.physical.enabled}
     * is on. It never registers the listener, so switching the toggle on takes effect only at enable.
     */
    public void reload() {
        if (!plugin.getConfig().getBoolean("crates.physical.enabled", true)) {
            return;
        }
        // Order matters: stop removes entities using the old map, load replaces the bindings, and
        // start spawns for the new set.
        stop();
        load();
        start();
    }

    private void load() {
        // Re-reads the file before clearing, so a missing blocks section leaves no bindings at
        // all.
        store.reload();
        bindings.clear();
        ConfigurationSection section = store.config().getConfigurationSection("blocks");
        if (section == null) {
            return;
        }
        for (String path : section.getKeys(false)) {
            ConfigurationSection entry = section.getConfigurationSection(path);
            if (entry == null) {
                continue;
            }
            String world = entry.getString("world");
            String crateId = entry.getString("crate");
            // Entries without world or crate are skipped silently; missing coordinates read as 0
            // through getInt's default.
            if (world == null || crateId == null) {
                continue;
            }
            bindings.put(new BlockKey(world,
                    entry.getInt("x"), entry.getInt("y"), entry.getInt("z")),
                    crateId.toLowerCase(Locale.ROOT));
        }
    }

    private void save() {
        // Wipes the whole section first so unbound blocks disappear from the file, then writes
        // each binding back under its path name.
        store.config().set("blocks", null);
        bindings.forEach((key, crateId) -> {
            String base = "blocks." + key.path();
            store.config().set(base + ".world", key.world());
            store.config().set(base + ".x", key.x());
            store.config().set(base + ".y", key.y());
            store.config().set(base + ".z", key.z());
            store.config().set(base + ".crate", crateId);
        });
        store.save();
    }

    // Bindings

    public boolean bind(Block block, String crateId) {
        // Unknown crate ids are refused; the stored id is the definition's own id rather than the
        // caller's text.
        CrateDefinition crate = crateService.registry().crate(crateId);
        if (crate == null) {
            return false;
        }
        BlockKey key = BlockKey.of(block);
        // Rebinding a block replaces its crate, and spawnHologram swaps the old hologram out.
        bindings.put(key, crate.id());
        save();
        spawnHologram(key, crate.id());
        return true;
    }

    public boolean unbind(Block block) {
        BlockKey key = BlockKey.of(block);
        // A block with no binding returns false and the file is not rewritten.
        if (bindings.remove(key) == null) {
            return false;
        }
        save();
        removeHologram(key);
        return true;
    }

    /** The crate id bound to this block, or null. */
    public String crateIdAt(Block block) {
        return block == null ? null : bindings.get(BlockKey.of(block));
    }

    public boolean isCrateBlock(Block block) {
        return crateIdAt(block) != null;
    }

    public int count() {
        return bindings.size();
    }

    /**
     * Player interaction with a bound block: opens the preview when
     * {@code previewOnly} is set, otherwise starts opening the crate.
     * Returns true when the event was consumed.
     */
    public boolean handleClick(Player player, Block block, boolean previewOnly) {
        // Returns false, so the event is not consumed, for an unbound block or one whose crate is
        // no longer defined. A permission failure returns true after the error message.
        String crateId = crateIdAt(block);
        if (crateId == null) {
            return false;
        }
        CrateDefinition crate = crateService.registry().crate(crateId);
        if (crate == null) {
            return false;
        }
        if (!player.hasPermission("garnedor.crate.use")) {
            plugin.messages().send(player, "error.no-permission");
            return true;
        }
        if (previewOnly) {
            new CratePreviewMenu(plugin, crateService, player, crate).open(player);
        } else {
            CrateOpeningMenu.start(plugin, crateService, player, crate);
        }
        return true;
    }

    // Holograms

    private void spawnAllHolograms() {
        // Only blocks in loaded chunks get a hologram here; the rest are spawned by
        // handleChunkLoad when their chunk loads.
        if (!plugin.getConfig().getBoolean("crates.physical.hologram.enabled", true)) {
            return;
        }
        bindings.forEach((key, crateId) -> {
            Location location = key.center();
            // Chunk coordinates are block coordinates shifted right by 4, which rounds toward
            // negative infinity: x = 17 gives chunk 1 and x = -3 gives chunk -1.
            if (location != null && location.getWorld().isChunkLoaded(key.x() >> 4, key.z() >> 4)) {
                spawnHologram(key, crateId);
            }
        });
    }

    /** Called from a chunk-load listener: restore holograms for that chunk. */
    public void handleChunkLoad(Chunk chunk) {
        if (!plugin.getConfig().getBoolean("crates.physical.hologram.enabled", true)) {
            return;
        }
        bindings.forEach((key, crateId) -> {
            if (key.world().equals(chunk.getWorld().getName())
                    && key.x() >> 4 == chunk.getX() && key.z() >> 4 == chunk.getZ()) {
                spawnHologram(key, crateId);
            }
        });
    }

    /** Called from a chunk-unload listener: forget holograms in that chunk. */
    public void handleChunkUnload(Chunk chunk) {
        // Only the tracking entries are dropped. The displays were spawned non-persistent, so they
        // are not saved with the chunk, and handleChunkLoad creates fresh ones.
        holograms.keySet().removeIf(key -> key.world().equals(chunk.getWorld().getName())
                && key.x() >> 4 == chunk.getX() && key.z() >> 4 == chunk.getZ());
    }

    private void spawnHologram(BlockKey key, String crateId) {
        if (!plugin.getConfig().getBoolean("crates.physical.hologram.enabled", true)) {
            return;
        }
        removeHologram(key); // never stack two on one block

        // A null centre means the binding's world is not loaded, and nothing is spawned.
        Location base = key.center();
        if (base == null) {
            return;
        }
        CrateDefinition crate = crateService.registry().crate(crateId);
        if (crate == null) {
            return;
        }
        // Height above the block base, 1.4 blocks by default.
        double offset = plugin.getConfig().getDouble("crates.physical.hologram.y-offset", 1.4D);
        Location at = base.clone().add(0, offset, 0);

        // One hologram is shared by every player, so its text uses the
        // console's language.
        List<String> lines = plugin.messages().lines(Bukkit.getConsoleSender(), "crate.hologram",
                Map.of("crate", crate.displayName(plugin.messages().languageOf(Bukkit.getConsoleSender()))));
        // An empty message list means this block gets no hologram.
        if (lines.isEmpty()) {
            return;
        }

        // Set up inside the spawn callback, so the entity is configured before it is added to the
        // world.
        TextDisplay display = at.getWorld().spawn(at, TextDisplay.class, entity -> {
            entity.setBillboard(Display.Billboard.CENTER);
            entity.setPersistent(false); // re-created on load
            entity.setSeeThrough(false);
            entity.text(Text.component(String.join("\n", lines)));
            entity.getPersistentDataContainer().set(markerKey, PersistentDataType.STRING, key.path());
        });
        // Tracking the id lets removeHologram and stop delete exactly this entity later.
        holograms.put(key, display.getUniqueId());
    }

    private void removeHologram(BlockKey key) {
        UUID id = holograms.remove(key);
        if (id == null) {
            return;
        }
        Entity entity = Bukkit.getEntity(id);
        if (entity != null) {
            entity.remove();
        }
    }

    /** Removes leftover holograms by their marker tag. */
    private void removeTaggedEntities() {
        // Scans every entity in every loaded world, so its cost grows with the entity count; only
        // start and stop call it.
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof TextDisplay
                        && entity.getPersistentDataContainer().has(markerKey, PersistentDataType.STRING)) {
                    entity.remove();
                }
            }
        }
    }
}
