package com.garnedor.command;

import java.util.Map;

/**
 * A user-facing command failure carrying a message <em>key</em> rather than pre-rendered text, so
 * the error reaches the player in their own language.
 */
public final class CommandException extends Exception {

    private final String messageKey;
    private final transient Map<String, String> placeholders;

    public CommandException(String messageKey) {
        this(messageKey, Map.of());
    }

    public CommandException(String messageKey, Map<String, String> placeholders) {
        super(messageKey);
        this.messageKey = messageKey;
        this.placeholders = placeholders == null ? Map.of() : Map.copyOf(placeholders);
    }

    public String messageKey() {
        return messageKey;
    }

    public Map<String, String> placeholders() {
        return placeholders;
    }
}
