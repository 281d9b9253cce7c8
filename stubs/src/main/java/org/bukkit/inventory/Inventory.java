/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): a titled row of item slots. */
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

public class Inventory {

    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    /** The title players see (on Paper it sits on the view). */
    public Component title() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /** Adds the items to matching stacks, then to empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack rest = stacks[i].clone();
            for (int slot = 0; slot < items.length && rest.getAmount() > 0; slot++) {
                if (items[slot] != null && items[slot].isSimilar(rest)) {
                    int moved = Math.min(rest.getAmount(), ItemStack.MAX_STACK - items[slot].getAmount());
                    items[slot].setAmount(items[slot].getAmount() + moved);
                    rest.setAmount(rest.getAmount() - moved);
                }
            }
            for (int slot = 0; slot < items.length && rest.getAmount() > 0; slot++) {
                if (items[slot] == null) {
                    items[slot] = rest.clone();
                    items[slot].setAmount(Math.min(rest.getAmount(), ItemStack.MAX_STACK));
                    rest.setAmount(rest.getAmount() - items[slot].getAmount());
                }
            }
            if (rest.getAmount() > 0) {
                leftovers.put(i, rest);
            }
        }
        return leftovers;
    }
}
