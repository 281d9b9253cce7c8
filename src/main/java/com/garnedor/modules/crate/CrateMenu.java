/*
 * Builds the five-row crate hub for one viewer, all at construction time. Each registered crate,
 * up to the 21 entry slots, becomes an item whose icon, lore and glow reflect the viewer's
 * permission, key count, open count and free-key cooldown. Left click starts an opening and right
 * click shows the preview. Slot 40 claims the next due free key and reopens a freshly built hub,
 * and slot 44 closes the menu. Opening another menu from a click is handed to the scheduler
 * instead of being done inside the click handler.
 */
package com.garnedor.modules.crate;

import com.garnedor.GarneDorPlugin;
import com.garnedor.gui.GuiFrame;
import com.garnedor.gui.Menu;
import com.garnedor.util.Items;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** The crate hub: every crate with its player-specific state and one click to open/preview. */
public final class CrateMenu extends Menu {

    /** Slots used for crate entries, filling the inner part of rows 2..4. */
    private static final int[] SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34
    };

    /**
     * The 5 passed to super is the row count, giving slots 0 to 44. Slots 4, 40 and 44 lie on the
     * outer rows and are set after the border fill.
     */
    public CrateMenu(GarneDorPlugin plugin, CrateService service, Player viewer) {
        super(plugin.messages().text(viewer, "gui.crate.title"), 5);
        String language = plugin.messages().languageOf(viewer);

        GuiFrame.fillBorder(getInventory(), Material.GRAY_STAINED_GLASS_PANE);
        set(4, Items.icon(Material.ENDER_CHEST,
                plugin.messages().text(viewer, "gui.crate.header.name"),
                plugin.messages().lines(viewer, "gui.crate.header.lore")));

        int index = 0;
        for (CrateDefinition crate : service.registry().crates()) {
            // Crates past the 21st entry are not shown; with 25 crates the last 4 are left out.
            if (index >= SLOTS.length) {
                break;
            }
            int slot = SLOTS[index++];
            // Permission and key count are read once here, so the item does not change until the
            // menu is rebuilt.
            boolean allowed = service.canUse(viewer, crate);
            int keys = service.keys(viewer.getUniqueId(), crate.id());

            List<String> lore = new ArrayList<>(crate.lore(language));
            lore.add("");
            lore.add(plugin.messages().text(viewer, "gui.crate.entry.keys",
                    Map.of("keys", String.valueOf(keys))));
            lore.add(plugin.messages().text(viewer, "gui.crate.entry.opened",
                    Map.of("count", String.valueOf(service.openedCount(viewer.getUniqueId(), crate.id())))));
            // Shows the ready text once the cooldown has passed; otherwise it shows the remaining
            // seconds, formatted for the viewer.
            if (crate.freeKeyEnabled()) {
                lore.add(service.freeKeyReady(viewer.getUniqueId(), crate)
                        ? plugin.messages().text(viewer, "gui.crate.entry.free-ready")
                        : plugin.messages().text(viewer, "gui.crate.entry.free-cooldown",
                                Map.of("time", plugin.formatDuration(viewer,
                                        service.freeKeyRemainingSeconds(viewer.getUniqueId(), crate)))));
            }
            lore.add("");
            // Locked takes priority over the key hints, and a permitted crate with 0 keys shows
            // the no-keys line.
            if (!allowed) {
                lore.add(plugin.messages().text(viewer, "gui.crate.entry.locked"));
            } else if (keys > 0) {
                lore.add(plugin.messages().text(viewer, "gui.crate.entry.open-hint"));
            } else {
                lore.add(plugin.messages().text(viewer, "gui.crate.entry.no-keys"));
            }
            lore.add(plugin.messages().text(viewer, "gui.crate.entry.preview-hint"));

            // Locked crates show a barrier, and only usable crates with at least one key glow.
            ItemStack icon = Items.of(allowed ? crate.icon() : Material.BARRIER)
                    .name(crate.displayName(language))
                    .lore(lore)
                    .glow(allowed && keys > 0)
                    .build();

            set(slot, icon, e -> {
                // Right click previews even a locked crate; the permission check below applies
                // only to opening.
                if (e.isRightClick()) {
                    plugin.getServer().getScheduler()
                            .runTask(plugin, () -> new CratePreviewMenu(plugin, service, viewer, crate).open(viewer));
                    return;
                }
                if (!allowed) {
                    plugin.messages().send(viewer, "error.no-permission");
                    return;
                }
                // The opening is run as a scheduled task rather than directly inside the click
                // handler.
                plugin.getServer().getScheduler()
                        .runTask(plugin, () -> CrateOpeningMenu.start(plugin, service, viewer, crate));
            });
        }

        // free-key quick claim.
        CrateDefinition claimable = service.nextFreeKeyCrate(viewer);
        set(40, Items.of(claimable == null ? Material.GRAY_DYE : Material.TRIPWIRE_HOOK)
                        .name(plugin.messages().text(viewer, "gui.crate.free-key.name"))
                        .lore(plugin.messages().lines(viewer,
                                claimable == null ? "gui.crate.free-key.lore-none" : "gui.crate.free-key.lore-ready"))
                        .glow(claimable != null)
                        .build(),
                e -> {
                    // If no free key was due when the menu was built, the gray-dye button does
                    // nothing.
                    if (claimable == null) {
                        return;
                    }
                    service.claimFreeKey(viewer, claimable);
                    plugin.getServer().getScheduler()
                            .runTask(plugin, () -> new CrateMenu(plugin, service, viewer).open(viewer));
                });

        set(44, Items.icon(Material.BARRIER,
                plugin.messages().text(viewer, "gui.common.close.name"),
                plugin.messages().lines(viewer, "gui.common.close.lore")),
                e -> viewer.closeInventory());

        // Runs last, so it only fills slots left empty by the steps above.
        GuiFrame.fillEmpty(getInventory(), Material.BLACK_STAINED_GLASS_PANE);
    }
}
