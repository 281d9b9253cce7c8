/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): how a player clicked. */
package org.bukkit.event.block;

public enum Action { LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK }
