/*
 * Keeps modules keyed by id in registration order and switches them on, reloads them and switches
 * them off as a group. enableAll checks each module's config toggle, calls enable, and records
 * only the successes in the active list. reloadAll and disableAll work from that list alone, and
 * disableAll walks it backwards and then empties it, so a module that failed to enable is never
 * reloaded or disabled.
 */
package com.garnedor.module;

import com.garnedor.GarneDorPlugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Registers modules, respects config toggles and drives their lifecycle.
 *
 * <p>Ordering is registration order; shutdown runs in reverse order.
 */
public final class ModuleManager {

    private final GarneDorPlugin plugin;
    private final Map<String, Module> registered = new LinkedHashMap<>();
    private final List<Module> active = new ArrayList<>();

    public ModuleManager(GarneDorPlugin plugin) {
        this.plugin = plugin;
    }

    public void register(Module module) {
        // A second module with the same id replaces the first but keeps the first one's place in
        // the order, because putting an existing LinkedHashMap key again does not move it.
        registered.put(module.id(), module);
    }

    /** Enable every registered module unless disabled via config. */
    public void enableAll() {
        for (Module module : registered.values()) {
            if (!isEnabledInConfig(module)) {
                plugin.getLogger().info("Module '" + module.id() + "' disabled by config.");
                continue;
            }
            try {
                module.enable(plugin);
                active.add(module);
                plugin.getLogger().info("Enabled module: " + module.id());
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE,
                        "Failed to enable module '" + module.id() + "'", e);
            }
        }
    }

    public void reloadAll() {
        for (Module module : active) {
            try {
                module.reload();
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING,
                        "Error reloading module '" + module.id() + "'", e);
            }
        }
    }

    public void disableAll() {
        // Reverse order: with A enabled before B, B is disabled first, so later modules tear down
        // while earlier ones are still running.
        for (int i = active.size() - 1; i >= 0; i--) {
            Module module = active.get(i);
            try {
                module.disable();
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING,
                        "Error disabling module '" + module.id() + "'", e);
            }
        }
        // Emptied so that a later enableAll starts from an empty active list.
        active.clear();
    }

    private boolean isEnabledInConfig(Module module) {
        // Example: id crates reads modules.crates.enabled, and when that key is absent the
        // module's enabledByDefault value is used.
        return plugin.getConfig()
                .getBoolean("modules." + module.id() + ".enabled", module.enabledByDefault());
    }

    public List<String> registeredIds() {
        return List.copyOf(registered.keySet());
    }

    public List<String> activeIds() {
        return active.stream().map(Module::id).toList();
    }

    public boolean isActive(String id) {
        return activeIds().contains(id);
    }
}
