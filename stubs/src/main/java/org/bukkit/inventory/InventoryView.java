/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): what a player has open: a top inventory over their own. */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public record InventoryView(Inventory top, HumanEntity player) {

    public Inventory getTopInventory() {
        return top;
    }

    public HumanEntity getPlayer() {
        return player;
    }
}
