/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): a human: its own inventory and the one it has open. */
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public abstract class HumanEntity extends Entity implements InventoryHolder {

    private final PlayerInventory inventory = new PlayerInventory(this);
    /** What is "open" when nothing is: the player's own crafting grid. */
    private final InventoryView ownView = new InventoryView(new Inventory(this, 5, Component.text("Crafting")), this);
    private InventoryView view = ownView;

    protected HumanEntity(UUID uniqueId, Location location) {
        super(uniqueId, location);
    }

    public abstract String getName();

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView getOpenInventory() {
        return view;
    }

    /** Opens an inventory; one already open is closed first, as on Paper. */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView(top, this);
        return view;
    }

    public void closeInventory() {
        if (view != ownView) {
            InventoryView closing = view;
            view = ownView;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        }
    }
}
