package com.garnedor.modules.crate;

import com.garnedor.GarneDorPlugin;
import com.garnedor.gui.GuiFrame;
import com.garnedor.gui.Menu;
import com.garnedor.util.Items;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * A short spin over a strip of panes, ending with the prize in the centre.
 */
public final class CrateOpeningMenu extends Menu {

    private static final int[] SPIN_SLOTS = {10, 11, 12, 13, 14, 15, 16};
    private static final int RESULT_SLOT = 13;
    /** Spins under way; a stop that cancels them gives their keys back. */
    private static final Set<CrateOpeningMenu> SPINNING = new HashSet<>();

    private final GarneDorPlugin plugin;
    private final CrateService service;
    private final Player viewer;
    private final CrateDefinition crate;

    /**
     * Opens a crate for {@code viewer}. Consumes one key, rolls, animates and
     * grants, returning to the crate list once the prize lands.
     */
    public static void start(GarneDorPlugin plugin, CrateService service, Player viewer,
                             CrateDefinition crate) {
        String language = plugin.messages().languageOf(viewer);
        Map<String, String> tokens =
                Map.of("crate", crate.displayName(language));

        if (!service.canUse(viewer, crate)) {
            plugin.messages().send(viewer, "error.no-permission");
            return;
        }
        if (!crate.hasRewards()) {
            plugin.messages().send(viewer, "crate.empty", tokens);
            return;
        }
        if (service.isOpening(viewer.getUniqueId())) {
            plugin.messages().send(viewer, "crate.already-opening");
            return;
        }
        if (!service.consumeKey(viewer.getUniqueId(), crate.id())) {
            plugin.messages().send(viewer, "crate.no-key", tokens);
            viewer.playSound(viewer.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.8f, 0.8f);
            return;
        }

        CrateReward reward = service.roll(crate);
        if (reward == null) {
            service.giveKeys(viewer.getUniqueId(), crate.id(), 1); // refund
            plugin.messages().send(viewer, "crate.empty", tokens);
            return;
        }

        if (!crate.animationEnabled()) {
            service.grant(viewer, crate, reward);
            return;
        }

        CrateOpeningMenu menu = new CrateOpeningMenu(plugin, service, viewer, crate);
        menu.open(viewer);
        service.markOpening(viewer.getUniqueId(), true);
        menu.animate(reward);
    }

    private CrateOpeningMenu(GarneDorPlugin plugin, CrateService service, Player viewer,
                             CrateDefinition crate) {
        super(plugin.messages().text(viewer, "gui.opening.title",
                Map.of("crate", crate.displayName(plugin.messages().languageOf(viewer)))), 3);
        this.plugin = plugin;
        this.service = service;
        this.viewer = viewer;
        this.crate = crate;
        setInteractive(false);

        GuiFrame.fillRow(getInventory(), 0, Material.BLACK_STAINED_GLASS_PANE);
        GuiFrame.fillRow(getInventory(), 2, Material.BLACK_STAINED_GLASS_PANE);
        set(4, Items.icon(Material.NETHER_STAR,
                plugin.messages().text(viewer, "gui.opening.header.name"),
                plugin.messages().lines(viewer, "gui.opening.header.lore")));
        set(9, GuiFrame.pane(Material.YELLOW_STAINED_GLASS_PANE));
        set(17, GuiFrame.pane(Material.YELLOW_STAINED_GLASS_PANE));
    }

    /** Refunds the key of every spin still under way, as the plugin stops. */
    static void refundSpinning() {
        for (CrateOpeningMenu menu : SPINNING) {
            menu.service.giveKeys(menu.viewer.getUniqueId(), menu.crate.id(), 1);
        }
        SPINNING.clear();
    }

    private void animate(CrateReward winner) {
        String language = plugin.messages().languageOf(viewer);
        SPINNING.add(this);

        new BukkitRunnable() {
            private int step;

            @Override
            public void run() {
                if (!viewer.isOnline()) {
                    // Disconnecting mid-spin must not eat the key.
                    service.markOpening(viewer.getUniqueId(), false);
                    SPINNING.remove(CrateOpeningMenu.this);
                    service.giveKeys(viewer.getUniqueId(), crate.id(), 1);
                    plugin.getLogger().info("[crate] " + viewer.getName()
                            + " disconnected while opening " + crate.id() + " \u2014 the key was refunded.");
                    cancel();
                    return;
                }

                spin(language);
                viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 0.6f, 1f + step * 0.01f);

                step++;
                if (step < crate.animationSteps()) {
                    return;
                }

                finish(winner, language);
                cancel();
            }
        }.runTaskTimer(plugin, 0L, crate.animationIntervalTicks());
    }

    /** One tick of the spin - a random reward in each spin slot. */
    private void spin(String language) {
        for (int slot : SPIN_SLOTS) {
            CrateReward rolling = crate.table().roll(ThreadLocalRandom.current());
            if (rolling != null) {
                set(slot, rolling.icon(language, service.colouredRewardName(viewer, rolling), List.of()));
            }
        }
    }

    /**
     * Lands the prize in the centre slot, grants it and returns to the crate
     * list shortly after.
     */
    private void finish(CrateReward winner, String language) {
        // Flash the strip, then freeze on the prize.
        for (int slot : SPIN_SLOTS) {
            if (slot != RESULT_SLOT) {
                set(slot, GuiFrame.pane(Material.LIME_STAINED_GLASS_PANE));
            }
        }
        set(RESULT_SLOT, winner.icon(language, service.colouredRewardName(viewer, winner),
                plugin.messages().lines(viewer, "gui.opening.won")));

        viewer.playSound(viewer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.9f, 1.2f);

        SPINNING.remove(this);
        service.grant(viewer, crate, winner);
        service.markOpening(viewer.getUniqueId(), false);

        // After a short pause, back to the crate list if this menu is still open.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (isOpenFor(viewer)) {
                new CrateMenu(plugin, service, viewer).open(viewer);
            }
        }, 50L);
    }
}
