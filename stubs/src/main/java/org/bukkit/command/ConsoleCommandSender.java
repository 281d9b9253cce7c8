/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): the server console, which holds every permission. */
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

public final class ConsoleCommandSender implements CommandSender {

    private final Server server;

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public void sendMessage(Component message) {
        server.print("Console", message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
