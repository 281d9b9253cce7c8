/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): an event a listener can cancel. */
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
