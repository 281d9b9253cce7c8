/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): a player's own 36 slots. */
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public class PlayerInventory extends Inventory {

    public PlayerInventory(InventoryHolder holder) {
        super(holder, 36, Component.text("Inventory"));
    }
}
