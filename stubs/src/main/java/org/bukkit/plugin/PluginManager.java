/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): registers listeners and hands each event to them by priority. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public final class PluginManager {

    private record Registration(Class<? extends Event> type, Listener listener, EventPriority priority,
                                boolean ignoreCancelled, EventExecutor executor, Plugin plugin) {
    }

    private final List<Registration> registrations = new ArrayList<>();

    /** Registers each @EventHandler method of the listener. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class are scanned, so @EventHandler methods
        // inherited from a superclass are never registered, whereas Bukkit also collects the
        // public methods a listener inherits.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            add(new Registration(method.getParameterTypes()[0].asSubclass(Event.class), listener,
                    handler.priority(), handler.ignoreCancelled(), (target, event) -> {
                        try {
                            method.invoke(target, event);
                        } catch (InvocationTargetException e) {
                            throw new IllegalStateException(e.getCause());
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }, plugin));
        }
    }

    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
                              EventExecutor executor, Plugin plugin) {
        add(new Registration(event, listener, priority, false, executor, plugin));
    }

    private void add(Registration registration) {
        registrations.add(registration);
        registrations.sort(Comparator.comparing(Registration::priority));
    }

    public void callEvent(Event event) {
        // Matching uses isInstance, so a handler for a parent event type also gets its subclasses.
        // Bukkit instead keeps a handler list per event class and calls no handler per event
        // instance this way.
        for (Registration registration : new ArrayList<>(registrations)) {
            if (!registration.type().isInstance(event) || registration.ignoreCancelled()
                    && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                registration.executor().execute(registration.listener(), event);
            } catch (RuntimeException e) {
                registration.plugin().getLogger().log(Level.SEVERE,
                        "Could not pass event " + event.getEventName() + " to " + registration.plugin().getName(), e);
            }
        }
    }

    public void unregisterAll() {
        registrations.clear();
    }
}
