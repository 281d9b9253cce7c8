package com.garnedor.modules.crate;

import java.util.Locale;

/**
 * Colour-coded rarity tier. Only rarities flagged {@code announce} get their
 * wins broadcast.
 *
 * @param id the key referenced by rewards
 * @param color the legacy colour code used when rendering names
 * @param announce whether a win of this rarity is broadcast server-wide
 * @param order position in the configuration, used for sorting
 */
public record CrateRarity(String id, String color, boolean announce, int order) {

    /** Fallback used when a reward names a rarity that is not defined. */
    public static final CrateRarity DEFAULT = new CrateRarity("common", "&7", false, 0);

    public CrateRarity {
        id = id == null || id.isBlank() ? "common" : id.trim().toLowerCase(Locale.ROOT);
        color = color == null ? "&7" : color;
    }
}
