/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): hands an event to a listener. */
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

@FunctionalInterface
public interface EventExecutor {

    void execute(Listener listener, Event event);
}
