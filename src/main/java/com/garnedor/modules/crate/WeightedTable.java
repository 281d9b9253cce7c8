package com.garnedor.modules.crate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.random.RandomGenerator;

/**
 * A list of entries, each drawn in proportion to its weight.
 *
 * @param <T> the entry type
 */
public final class WeightedTable<T> {

    private record Entry<T>(T value, int weight) {
    }

    private final List<Entry<T>> entries = new ArrayList<>();
    private int totalWeight;

    /** Adds an entry; a non-positive weight is never drawn and so is not added. */
    public void add(T value, int weight) {
        if (weight <= 0) {
            return;
        }
        entries.add(new Entry<>(value, weight));
        totalWeight += weight;
    }

    /** Draws one entry, or {@code null} when the table is empty. */
    public T roll(RandomGenerator random) {
        if (totalWeight <= 0) {
            return null;
        }
        int point = random.nextInt(totalWeight);
        for (Entry<T> entry : entries) {
            point -= entry.weight();
            if (point < 0) {
                return entry.value();
            }
        }
        return null;
    }

    /** The entry's share of the total weight in percent, {@code 0} when absent. */
    public double chancePercent(T value) {
        if (totalWeight <= 0) {
            return 0;
        }
        int weight = 0;
        for (Entry<T> entry : entries) {
            if (Objects.equals(entry.value(), value)) {
                weight += entry.weight();
            }
        }
        return weight * 100.0 / totalWeight;
    }
}
