/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): a holder of @EventHandler methods. */
package org.bukkit.event;

public interface Listener {
}
