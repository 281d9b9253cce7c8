/*
 * Builds one viewer's daily reward inventory: a border, a streak header, one icon per cycle day, a
 * claim button and a close button. Each day icon shows whether that day is claimed, next,
 * claimable or upcoming. All state is read from DailyService once, when the menu is constructed,
 * so the view is a snapshot; claiming opens a newly built menu rather than updating this one.
 * Slots still empty at the end get black panes.
 */
package com.garnedor.modules.daily;

import com.garnedor.GarneDorPlugin;
import com.garnedor.gui.GuiFrame;
import com.garnedor.gui.Menu;
import com.garnedor.reward.RewardPreview;
import com.garnedor.util.Items;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public final class DailyMenu extends Menu {

    public DailyMenu(GarneDorPlugin plugin, DailyService service, Player viewer) {
        // The row count comes from the registry, clamped there to 3 to 6, so the menu has 27 to 54
        // slots.
        super(plugin.messages().text(viewer, "gui.daily.title"), service.registry().menuRows());

        String language = plugin.messages().languageOf(viewer);
        // The border is laid first; the header at slot 4 and the two bottom-row buttons overwrite
        // border panes.
        GuiFrame.fillBorder(getInventory(), Material.GRAY_STAINED_GLASS_PANE);

        int nextDay = service.nextDay(viewer.getUniqueId());
        int streak = service.currentStreak(viewer.getUniqueId());
        boolean claimable = service.canClaim(viewer.getUniqueId());
        DailyStore.PlayerDaily data = service.progress(viewer.getUniqueId());

        // Streak header.
        set(4, Items.icon(Material.CLOCK, plugin.messages().text(viewer, "gui.daily.header.name"),
                plugin.messages().lines(viewer, "gui.daily.header.lore", Map.of(
                        "streak", String.valueOf(streak),
                        "best", String.valueOf(data.bestStreak()),
                        "total", String.valueOf(data.totalClaims()))
                )));

        // The cycle, one slot per day.
        int slot = 10;
        // Days are placed in cycle order from slot 10, the second row's first inner column. With 5
        // rows the inner slots 10-16, 19-25 and 28-34 hold 21 days, and any further days are not
        // shown.
        for (DailyRewardDefinition definition : service.registry().allDays()) {
            slot = nextContentSlot(slot);
            if (slot < 0) {
                break;
            }
            // Days before nextDay count as claimed this cycle. nextDay shows as available only
            // when canClaim is true, and otherwise as the next day.
            boolean isNext = definition.day() == nextDay;
            boolean claimedThisCycle = definition.day() < nextDay;
            String statusKey = isNext && claimable ? "gui.daily.status.available"
                    : isNext ? "gui.daily.status.next"
                    : claimedThisCycle ? "gui.daily.status.claimed" : "gui.daily.status.upcoming";

            // A claimable next day shows a chest and claimed days show a lime pane; every other
            // day keeps its own icon.
            Material icon = isNext && claimable ? Material.CHEST
                    : claimedThisCycle ? Material.LIME_STAINED_GLASS_PANE : definition.icon();

            List<String> lore = new ArrayList<>();
            String title = definition.name(language);
            // A blank reward name adds no subtitle line.
            if (!title.isBlank()) {
                lore.add(plugin.messages().text(viewer, "gui.daily.entry.subtitle", Map.of("reward", title)));
            }
            lore.addAll(definition.loreFor(language));
            lore.add("");
            lore.add(plugin.messages().text(viewer, "gui.preview.contents"));
            lore.addAll(RewardPreview.lines(plugin, viewer, definition.give()));
            lore.add("");
            lore.add(plugin.messages().text(viewer, statusKey));

            set(slot, Items.of(icon)
                    .name(plugin.messages().text(viewer, "gui.daily.entry.name",
                            Map.of("day", String.valueOf(definition.day()))))
                    .lore(lore)
                    .glow(isNext && claimable)
                    .build());
            slot++;
        }

        // Claim button, bottom row centre.
        int size = getInventory().getSize();
        set(size - 5, Items.of(claimable ? Material.LIME_DYE : Material.GRAY_DYE)
                .name(plugin.messages().text(viewer,
                        claimable ? "gui.daily.claim.name-ready" : "gui.daily.claim.name-done"))
                .lore(plugin.messages().lines(viewer, claimable
                                ? "gui.daily.claim.lore-ready" : "gui.daily.claim.lore-done",
                        Map.of("day", String.valueOf(nextDay),
                                "streak", String.valueOf(streak),
                                "time", plugin.formatDuration(viewer, service.secondsUntilNextClaim()))))
                .glow(claimable)
                .build(), event -> {
            // Checked again on click because the menu was built earlier, and the reward may have
            // been claimed since, for example through the command.
            if (!service.canClaim(viewer.getUniqueId())) {
                return;
            }
            service.claim(viewer);
            // The rebuilt menu, with the new streak and state, is opened on a later tick instead
            // of inside the click handler.
            plugin.getServer().getScheduler().runTask(plugin, () -> new DailyMenu(plugin, service, viewer).open(viewer));
        });

        set(size - 1, Items.icon(Material.BARRIER,
                plugin.messages().text(viewer, "gui.common.close.name"),
                plugin.messages().lines(viewer, "gui.common.close.lore")),
                event -> viewer.closeInventory());

        // Runs last so it fills only the slots nothing else used.
        GuiFrame.fillEmpty(getInventory(), Material.BLACK_STAINED_GLASS_PANE);
    }

    /**
     * First slot at or after {@code slot} that is outside the side columns and
     * the bottom row, or -1 when there is none.
     */
    private int nextContentSlot(int slot) {
        // Stops before the bottom row at size - 9 and skips columns 0 and 8. For example, from 17
        // it skips 17 and 18 and returns 19; in a 45-slot menu any start from 36 returns -1.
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
