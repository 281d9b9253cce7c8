/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): an entity of the world. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Entity is a concrete class in this stub that plugins could construct, unlike Bukkit, where
 * Entity is an interface the server implements.
 */
public class Entity {

    private final UUID uniqueId;
    private Location location;
    private boolean persistent = true;
    private final PersistentDataContainer data = new PersistentDataContainer();

    public Entity(Location location) {
        this(UUID.randomUUID(), location);
    }

    protected Entity(UUID uniqueId, Location location) {
        this.uniqueId = uniqueId;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    public void remove() {
        getWorld().removeEntity(this);
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** How the stand-in's entities line shows this entity. */
    public String describe() {
        return getClass().getSimpleName();
    }
}
