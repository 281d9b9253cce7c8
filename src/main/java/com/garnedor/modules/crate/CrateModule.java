/*
 * On enable, builds the crate system in dependency order: registry, then the service backed by the
 * key store, then the physical crate service, then the /crate command. The service is published
 * under both CrateKeyGranter and CrateService. The physical-crate listener and start run only when
 * crates.physical.enabled is true, which is the default.
 */
package com.garnedor.modules.crate;

import com.garnedor.GarneDorPlugin;
import com.garnedor.module.Module;
import com.garnedor.reward.CrateKeyGranter;

/** Wires the whole crate system: definitions, keys, opening, physical blocks and command. */
public final class CrateModule implements Module {

    private GarneDorPlugin plugin;
    private CrateRegistry registry;
    private CrateService service;
    private PhysicalCrateService physical;

    @Override
    public String id() {
        return "crates";
    }

    @Override
    public void enable(GarneDorPlugin plugin) {
        this.plugin = plugin;
        this.registry = new CrateRegistry(plugin);
        this.service = new CrateService(plugin, registry, new CrateKeyStore(plugin));
        this.physical = new PhysicalCrateService(plugin, service);

        // expose the crate service as a key granter and under its own type.
        plugin.services().register(CrateKeyGranter.class, service);
        plugin.services().register(CrateService.class, service);

        new CrateCommand(plugin, service, physical).register("crate");

        if (plugin.getConfig().getBoolean("crates.physical.enabled", true)) {
            plugin.getServer().getPluginManager().registerEvents(
                    new PhysicalCrateListener(plugin, physical), plugin);
            physical.start();
        }

        plugin.getLogger().info("Loaded " + registry.crates().size() + " crate(s).");
    }

    @Override
    public void reload() {
        registry.load();
        service.store().reload();
        // Physical data reloads only while the toggle is on; PhysicalCrateService.reload checks it.
        if (physical != null) {
            physical.reload();
        }
    }

    @Override
    public void disable() {
        // A spin that the stop cancels gives its key back, as a disconnect mid-spin does.
        CrateOpeningMenu.refundSpinning();
        // stop is called whenever physical exists, even when the toggle prevented start from
        // running.
        if (physical != null) {
            physical.stop();
        }
    }
}
