package com.garnedor.gui;

import com.garnedor.util.Text;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Base class for icon-driven inventory menus. A menu renders items into a custom
 * {@link InventoryHolder} inventory and dispatches clicks by slot — kept deliberately small:
 * open, set item, click handler, interactive flag, close hook.
 */
public abstract class Menu implements InventoryHolder {

    private final Inventory inventory;
    private final Map<Integer, Consumer<InventoryClickEvent>> handlers = new HashMap<>();
    private boolean interactive = true;

    protected Menu(String title, int rows) {
        int clamped = Math.max(1, Math.min(6, rows));
        this.inventory = Bukkit.createInventory(this, clamped * 9, Text.component(title));
    }

    /** Places an item without registering a click handler. */
    protected void set(int slot, ItemStack item) {
        if (inBounds(slot)) {
            inventory.setItem(slot, item);
        }
    }

    /** Places an item that runs {@code onClick} when clicked. */
    protected void set(int slot, ItemStack item, Consumer<InventoryClickEvent> onClick) {
        if (inBounds(slot)) {
            inventory.setItem(slot, item);
            handlers.put(slot, onClick);
        }
    }

    /** Forgets every click handler. Pair with re-{@link #set}ting items when repaginating. */
    protected void clearHandlers() {
        handlers.clear();
    }

    /** Toggles whether registered click handlers fire. */
    protected void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    private boolean inBounds(int slot) {
        return slot >= 0 && slot < inventory.getSize();
    }

    /** Dispatches a click to the slot's handler. */
    void handleClick(InventoryClickEvent event) {
        if (!interactive) {
            return;
        }
        Consumer<InventoryClickEvent> handler = handlers.get(event.getRawSlot());
        if (handler != null) {
            handler.accept(event);
        }
    }

    /** Override to react to the viewer closing the menu. */
    protected void onClose(HumanEntity viewer) {}

    void handleClose(HumanEntity viewer) {
        onClose(viewer);
    }

    /** Opens the menu for a player. */
    public void open(Player player) {
        player.openInventory(inventory);
    }

    /** Whether this menu is the player's currently open top inventory. */
    public boolean isOpenFor(Player player) {
        return player.isOnline() && player.getOpenInventory().getTopInventory().getHolder() == this;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }
}
