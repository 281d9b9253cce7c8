/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): the plugin.yml facts the host reads. */
package io.papermc.paper.plugin.configuration;

public record PluginMeta(String getName, String getVersion, String getMainClass) {
}
