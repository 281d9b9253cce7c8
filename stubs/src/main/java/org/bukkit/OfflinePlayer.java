/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): a player known to the server, online or not. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();

    boolean isOnline();
}
