/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): something that happened on the server, handed to listeners. */
package org.bukkit.event;

public abstract class Event {

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
