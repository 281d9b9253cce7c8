/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): the one world, with its blocks, entities and loaded chunks. */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.ItemStack;

public final class World {

    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Set<Long> loadedChunks = new HashSet<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The block at these coordinates; its chunk is loaded as the block is reached. */
    public Block getBlockAt(int x, int y, int z) {
        loadChunk(x >> 4, z >> 4);
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z));
    }

    /** Every block reached so far (the stand-in keeps their materials across restarts). */
    public List<Block> getBlocks() {
        return new ArrayList<>(blocks.values());
    }

    public boolean isChunkLoaded(int x, int z) {
        return loadedChunks.contains(chunkKey(x, z));
    }

    public void loadChunk(int x, int z) {
        if (loadedChunks.add(chunkKey(x, z))) {
            Bukkit.getPluginManager().callEvent(new ChunkLoadEvent(new Chunk(this, x, z)));
        }
    }

    /** Unloads a chunk: listeners hear of it, then its non-persistent entities are gone, as on Paper. */
    public void unloadChunk(int x, int z) {
        if (loadedChunks.remove(chunkKey(x, z))) {
            Bukkit.getPluginManager().callEvent(new ChunkUnloadEvent(new Chunk(this, x, z)));
            entities.removeIf(entity -> !entity.isPersistent()
                    && entity.getLocation().getBlockX() >> 4 == x && entity.getLocation().getBlockZ() >> 4 == z);
        }
    }

    private static long chunkKey(int x, int z) {
        return ((long) x << 32) ^ (z & 0xffffffffL);
    }

    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> setup) {
        try {
            T entity = type.getConstructor(Location.class).newInstance(location);
            setup.accept(entity);
            entities.add(entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot spawn " + type.getSimpleName(), e);
        }
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        return spawn(location, Item.class, entity -> entity.setItemStack(item));
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }
}
