package com.garnedor.gui;

import com.garnedor.util.Items;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Fills the frame of a menu with blank panes. */
public final class GuiFrame {

    private GuiFrame() {}

    /** A pane with a blank name, so it shows nothing on hover. */
    public static ItemStack pane(Material material) {
        return Items.of(material).name(" ").build();
    }

    /** The top and bottom rows and the outer columns. */
    public static void fillBorder(Inventory inventory, Material material) {
        int size = inventory.getSize();
        for (int slot = 0; slot < size; slot++) {
            int col = slot % 9;
            if (slot < 9 || slot >= size - 9 || col == 0 || col == 8) {
                inventory.setItem(slot, pane(material));
            }
        }
    }

    /** Every slot still empty. */
    public static void fillEmpty(Inventory inventory, Material material) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) == null) {
                inventory.setItem(slot, pane(material));
            }
        }
    }

    /** One row, counted from 0. */
    public static void fillRow(Inventory inventory, int row, Material material) {
        for (int slot = row * 9; slot < row * 9 + 9 && slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, pane(material));
        }
    }
}
