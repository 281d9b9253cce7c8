/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): a player clicked a block. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEvent extends CancellableEvent {

    private final Player player;
    private final Action action;
    private final Block block;

    public PlayerInteractEvent(Player player, Action action, Block block) {
        this.player = player;
        this.action = action;
        this.block = block;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    public Block getClickedBlock() {
        return block;
    }

    /** The stand-in's players click with their main hand only. */
    public EquipmentSlot getHand() {
        return EquipmentSlot.HAND;
    }
}
