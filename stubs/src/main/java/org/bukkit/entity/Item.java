/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): an item lying in the world. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {

    private ItemStack item;

    public Item(Location location) {
        super(location);
    }

    public void setItemStack(ItemStack item) {
        this.item = item;
    }

    @Override
    public String describe() {
        return "Item " + item;
    }
}
