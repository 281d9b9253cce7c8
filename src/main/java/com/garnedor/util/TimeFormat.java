package com.garnedor.util;

import java.util.Map;

/**
 * Formats a count of whole seconds into a compact countdown such as
 * {@code 1d 7h} or {@code 2h 30m}, built from per-unit suffixes so the caller
 * can localise the unit letters ({@code d}, {@code h}, ...) however it likes.
 *
 * <p>At most two non-zero units are shown, largest first: {@code 5400} s
 * (1h 30m) becomes {@code "1h 30m"}, {@code 90061} s becomes {@code "1d 1h"}.
 * Seconds are dropped once the value reaches a full day.
 */
public final class TimeFormat {

    /** Suffix keys for {@link #compact(long, Map)}. */
    public static final String DAY = "day", HOUR = "hour", MINUTE = "minute", SECOND = "second";

    private TimeFormat() {}

    /**
     * @param seconds total whole seconds (negative values are treated as zero)
     * @param suffix  unit letters per key — {@link #DAY}, {@link #HOUR},
     *                {@link #MINUTE}, {@link #SECOND} — for example
     *                {@code {day=d, hour=h, minute=m, second=s}}. A null map or
     *                missing entry falls back to the first letter of the key.
     */
    public static String compact(long seconds, Map<String, String> suffix) {
        long total = Math.max(0, seconds);
        long d = total / 86400, h = total % 86400 / 3600, m = total % 3600 / 60, s = total % 60;

        StringBuilder out = new StringBuilder();
        int shown = 0;
        if (d > 0)                    { out.append(d).append(suffix(suffix, DAY)); shown++; }
        if (h > 0 && shown < 2)       { append(out, h, suffix(suffix, HOUR)); shown++; }
        if (m > 0 && shown < 2)       { append(out, m, suffix(suffix, MINUTE)); shown++; }
        if (s > 0 && shown < 2 && d == 0) { append(out, s, suffix(suffix, SECOND)); shown++; }
        if (shown == 0) out.append(0).append(suffix(suffix, SECOND));
        return out.toString();
    }

    private static void append(StringBuilder out, long value, String unit) {
        if (out.length() > 0) out.append(' ');
        out.append(value).append(unit);
    }

    private static String suffix(Map<String, String> suffix, String key) {
        if (suffix == null) return key.substring(0, 1);
        return suffix.getOrDefault(key, key.substring(0, 1));
    }
}
