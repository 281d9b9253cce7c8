/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): the hand a player used. */
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
