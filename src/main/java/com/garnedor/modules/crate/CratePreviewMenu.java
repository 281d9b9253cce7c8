package com.garnedor.modules.crate;

import com.garnedor.GarneDorPlugin;
import com.garnedor.gui.GuiFrame;
import com.garnedor.gui.Menu;
import com.garnedor.reward.RewardPreview;
import com.garnedor.util.Items;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Shows every prize a crate can roll, with its rarity, chance and contents.
 */
public final class CratePreviewMenu extends Menu {

    /**
     * @param plugin the owning plugin
     * @param service crate state and rolling
     * @param viewer the player looking at the contents
     * @param crate the crate whose table is being shown
     */
    public CratePreviewMenu(GarneDorPlugin plugin, CrateService service, Player viewer,
                            CrateDefinition crate) {
        super(plugin.messages().text(viewer, "gui.preview.title",
                Map.of("crate", crate.displayName(plugin.messages().languageOf(viewer)))),
                rowsFor(crate.rewards().size()));

        String language = plugin.messages().languageOf(viewer);
        GuiFrame.fillBorder(getInventory(), Material.GRAY_STAINED_GLASS_PANE);

        // By rarity order, then most common first, then by id.
        List<CrateReward> rewards = new ArrayList<>(crate.rewards());
        rewards.sort(Comparator
                .comparingInt((CrateReward reward) ->
                        service.registry().rarity(reward.rarityId()).order())
                .thenComparing(Comparator.comparingInt(CrateReward::weight).reversed())
                .thenComparing(CrateReward::id));

        int slot = 10;
        for (CrateReward reward : rewards) {
            slot = nextContentSlot(slot);
            if (slot < 0) {
                break; // no room left for more prizes
            }

            List<String> lore = new ArrayList<>();
            lore.add(plugin.messages().text(viewer, "gui.preview.rarity",
                    Map.of("rarity", service.rarityLabel(viewer, reward.rarityId()))));
            lore.add(plugin.messages().text(viewer, "gui.preview.chance",
                    Map.of("chance", service.chanceText(crate, reward))));
            lore.add("");
            lore.add(plugin.messages().text(viewer, "gui.preview.contents"));
            // What the reward gives.
            lore.addAll(RewardPreview.lines(plugin, viewer, reward.give()));

            set(slot, reward.icon(language, service.colouredRewardName(viewer, reward), lore));
            slot++;
        }

        int size = getInventory().getSize();
        set(size - 5, Items.icon(Material.ARROW,
                        plugin.messages().text(viewer, "gui.common.back.name"),
                        plugin.messages().lines(viewer, "gui.common.back.lore")),
                event -> plugin.getServer().getScheduler()
                        .runTask(plugin, () -> new CrateMenu(plugin, service, viewer).open(viewer)));
        set(size - 1, Items.icon(Material.BARRIER,
                        plugin.messages().text(viewer, "gui.common.close.name"),
                        plugin.messages().lines(viewer, "gui.common.close.lore")),
                event -> viewer.closeInventory());

        GuiFrame.fillEmpty(getInventory(), Material.BLACK_STAINED_GLASS_PANE);
    }

    /** Rows for the prizes plus a border row above and below, at most six. */
    private static int rowsFor(int rewardCount) {
        int contentRows = Math.max(1, (int) Math.ceil(rewardCount / 7.0));
        return Math.min(6, contentRows + 2);
    }

    /** The next interior slot at or after {@code slot}, or {@code -1} when none is left. */
    private int nextContentSlot(int slot) {
        int size = getInventory().getSize();
        for (int cursor = slot; cursor < size - 9; cursor++) {
            int col = cursor % 9;
            if (col != 0 && col != 8) {
                return cursor;
            }
        }
        return -1;
    }
}
