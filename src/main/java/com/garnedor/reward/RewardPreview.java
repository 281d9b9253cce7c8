/*
 * Builds the lore lines for a reward preview by turning each part of a RewardBundle into a
 * localized message for the viewer. Each item, and each crate entry, gets its own line. Experience
 * and levels get one line each when they are positive, and all commands together become a single
 * "special" line. Messages never appear in the preview. A bundle that produces no lines shows a
 * single "nothing" line instead.
 */
package com.garnedor.reward;

import com.garnedor.GarneDorPlugin;
import com.garnedor.util.Items;
import com.garnedor.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;

/** Turns a {@link RewardBundle} into one localized line per component (the preview GUI lore). */
public final class RewardPreview {

    private RewardPreview() {}

    public static List<String> lines(GarneDorPlugin plugin, CommandSender viewer, RewardBundle bundle) {
        List<String> lines = new ArrayList<>();
        for (ItemSpec item : bundle.items()) {
            // A fixed amount shows as one number, and a range shows as min-max, for example "2-5".
            String amount = item.minAmount() == item.maxAmount()
                    ? String.valueOf(item.minAmount())
                    : item.minAmount() + "-" + item.maxAmount();
            // A non-blank display name is used with its colour codes stripped. Otherwise the name
            // falls back to the material's pretty name.
            String name = item.displayName() != null && !item.displayName().isBlank()
                    ? Text.stripColors(item.displayName())
                    : Items.prettyName(item.material());
            lines.add(plugin.messages().text(viewer, "gui.preview.line-item",
                    Map.of("amount", amount, "item", name)));
        }
        if (bundle.xp() > 0) {
            lines.add(plugin.messages().text(viewer, "gui.preview.line-xp",
                    Map.of("amount", String.valueOf(bundle.xp()))));
        }
        if (bundle.levels() > 0) {
            lines.add(plugin.messages().text(viewer, "gui.preview.line-levels",
                    Map.of("amount", String.valueOf(bundle.levels()))));
        }
        bundle.keys().forEach((crateId, amount) -> lines.add(plugin.messages().text(viewer,
                "gui.preview.line-keys", Map.of("amount", String.valueOf(amount), "crate", crateId))));
        if (!bundle.commands().isEmpty()) {
            lines.add(plugin.messages().text(viewer, "gui.preview.line-special"));
        }
        if (lines.isEmpty()) {
            lines.add(plugin.messages().text(viewer, "gui.preview.line-nothing"));
        }
        return lines;
    }
}
