package com.garnedor.util;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/** Message text: {@code &} colour codes and {@code {name}} placeholders. */
public final class Text {

    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    private Text() {}

    /** The component for text with {@code &} colour codes, not italic (as item names would be). */
    public static Component component(String text) {
        return LEGACY.deserialize(text == null ? "" : text).decoration(TextDecoration.ITALIC, false);
    }

    /** Replaces each {@code {key}} with its value. */
    public static String replace(String text, Map<String, String> placeholders) {
        if (text == null || placeholders == null) {
            return text;
        }
        String result = text;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            result = result.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        return result;
    }

    /** The text without its {@code &} and {@code §} colour codes. */
    public static String stripColors(String text) {
        return text == null ? "" : text.replaceAll("(?i)[&§][0-9a-fk-orx]", "");
    }
}
