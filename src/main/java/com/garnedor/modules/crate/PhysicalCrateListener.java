package com.garnedor.modules.crate;

import com.garnedor.GarneDorPlugin;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Routes world events to {@link PhysicalCrateService}: right click opens a bound block's
 * crate, left click previews it, bound blocks cannot be broken, and holograms follow chunk loads.
 */
public final class PhysicalCrateListener implements Listener {

    private final PhysicalCrateService physical;

    public PhysicalCrateListener(GarneDorPlugin plugin, PhysicalCrateService physical) {
        this.physical = physical;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        Action action = event.getAction();
        if (block == null || action != Action.RIGHT_CLICK_BLOCK && action != Action.LEFT_CLICK_BLOCK) {
            return;
        }
        // A click fires once per hand: only the main hand opens or previews, so one click never
        // opens twice; the off-hand click on a crate block is only blocked.
        boolean handled = event.getHand() == EquipmentSlot.HAND
                ? physical.handleClick(event.getPlayer(), block, action == Action.LEFT_CLICK_BLOCK)
                : physical.isCrateBlock(block);
        if (handled) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        if (physical.isCrateBlock(event.getBlock())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        physical.handleChunkLoad(event.getChunk());
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        physical.handleChunkUnload(event.getChunk());
    }
}
