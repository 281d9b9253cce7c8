/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): a floating text. */
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;

/**
 * Keeps its text, which describe shows as plain text with line breaks turned into " | ".
 */
public class TextDisplay extends Display {

    private Component text = Component.empty();
    private boolean seeThrough;

    public TextDisplay(Location location) {
        super(location);
    }

    public Component text() {
        return text;
    }

    public void text(Component text) {
        this.text = text;
    }

    public void setSeeThrough(boolean seeThrough) {
        this.seeThrough = seeThrough;
    }

    @Override
    public String describe() {
        return "TextDisplay \"" + PlainTextComponentSerializer.plainText().serialize(text).replace("\n", " | ") + "\"";
    }
}
