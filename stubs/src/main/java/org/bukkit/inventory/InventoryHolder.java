/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): what owns an inventory. */
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
