/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): the order in which handlers hear an event. */
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
