/*
 * Defines the lifecycle every feature module follows under ModuleManager: enable once with the
 * plugin, reload while active, and disable in reverse enable order. A module whose enable throws
 * never becomes active, so it gets neither reload nor disable.
 */
package com.garnedor.module;

import com.garnedor.GarneDorPlugin;

/**
 * Contract every GarneDor module implements.
 *
 * <p>A module owns one self-contained feature area and receives the shared
 * plugin facade on enable. Modules are registered with {@link ModuleManager}
 * and lifecycled centrally.
 */
public interface Module {

    /** Stable id, also used for the {@code modules.<id>.enabled} config toggle. */
    String id();

    /** Whether the module is enabled when no config override exists. */
    default boolean enabledByDefault() {
        return true;
    }

    /** Start the module. Throw to abort gracefully — it will be skipped, not crash the plugin. */
    void enable(GarneDorPlugin plugin) throws Exception;

    /** Re-load config/data while running (default: no-op). */
    default void reload() {
    }

    /** Tear down (default: no-op). */
    default void disable() {
    }
}
