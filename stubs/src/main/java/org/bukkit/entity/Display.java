/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): a display entity. */
package org.bukkit.entity;

import org.bukkit.Location;

public class Display extends Entity {

    public enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    private Billboard billboard = Billboard.FIXED;

    public Display(Location location) {
        super(location);
    }

    public void setBillboard(Billboard billboard) {
        this.billboard = billboard;
    }
}
