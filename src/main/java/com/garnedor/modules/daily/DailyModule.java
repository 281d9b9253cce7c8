/*
 * Builds the daily-rewards registry and service in that order, registers the service with the
 * plugin's services, and registers the /daily command and the join reminder. reload re-reads the
 * definitions and the claim store but keeps the same command and listener objects.
 */
package com.garnedor.modules.daily;

import com.garnedor.GarneDorPlugin;
import com.garnedor.module.Module;

/**
 * Owns the daily-rewards definitions, the claim store and the {@code /daily}
 * command.
 */
public final class DailyModule implements Module {

    private DailyRegistry registry;
    private DailyService service;

    @Override
    public String id() {
        return "daily";
    }

    @Override
    public void enable(GarneDorPlugin plugin) {
        registry = new DailyRegistry(plugin);
        service = new DailyService(plugin, registry, new DailyStore(plugin));
        plugin.services().register(DailyService.class, service);

        new DailyCommand(plugin, service).register("daily");
        plugin.getServer().getPluginManager().registerEvents(new DailyJoinListener(plugin, service), plugin);

        plugin.getLogger().info("Daily rewards loaded: " + registry.cycleLength() + " day cycle, "
                + registry.milestones().size() + " streak bonus(es).");
    }

    @Override
    public void reload() {
        // Needs enable to have run first; registry and service are null until then.
        registry.load();
        service.store().reload();
    }
}
