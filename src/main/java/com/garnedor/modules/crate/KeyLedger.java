package com.garnedor.modules.crate;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One player's crate keys: a map of crate id -> amount. Crate ids are stored
 * trimmed and lower-cased.
 */
public final class KeyLedger {

    private final Map<String, Integer> counts = new LinkedHashMap<>();

    public KeyLedger() {
    }

    public KeyLedger(Map<String, Integer> initial) {
        if (initial != null) {
            initial.forEach((crateId, amount) -> {
                if (crateId != null && amount != null && amount > 0) {
                    counts.put(normalize(crateId), amount);
                }
            });
        }
    }

    public static String normalize(String crateId) {
        return crateId == null ? "" : crateId.trim().toLowerCase(Locale.ROOT);
    }

    public int get(String crateId) {
        return counts.getOrDefault(normalize(crateId), 0);
    }

    /** Adds keys and returns the new balance. A non-positive amount is a no-op. */
    public int add(String crateId, int amount) {
        if (amount <= 0) {
            return get(crateId);
        }
        String key = normalize(crateId);
        int updated = counts.getOrDefault(key, 0) + amount;
        counts.put(key, updated);
        return updated;
    }

    /**
     * Removes keys. Returns false without changing anything when the balance is
     * short.
     */
    public boolean consume(String crateId, int amount) {
        if (amount <= 0) {
            return true;
        }
        String key = normalize(crateId);
        int current = counts.getOrDefault(key, 0);
        if (current < amount) {
            return false;
        }
        int left = current - amount;
        if (left == 0) {
            counts.remove(key);
        } else {
            counts.put(key, left);
        }
        return true;
    }

    public boolean isEmpty() {
        return counts.isEmpty();
    }

    /** Total keys across every crate. */
    public int totalKeys() {
        return counts.values().stream().mapToInt(Integer::intValue).sum();
    }

    /** Unmodifiable copy of the normalised counts. */
    public Map<String, Integer> snapshot() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(counts));
    }
}
