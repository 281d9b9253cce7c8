/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): a player connected to the stand-in server. */
package org.bukkit.entity;

import java.util.Locale;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {

    private final Server server;
    private final String name;
    private Locale locale;
    private boolean online = true;
    private int level;
    private int progress;
    private int totalExperience;
    private Block target;

    public Player(Server server, UUID uniqueId, String name, Locale locale, Location location) {
        super(uniqueId, location);
        this.server = server;
        this.name = name;
        this.locale = locale;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The client's locale, e.g. nl_NL. */
    public Locale locale() {
        return locale;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    /** Joining again: the stand-in keeps the player's items and experience while it runs. */
    public void rejoin(boolean online, Locale locale) {
        this.online = online;
        this.locale = locale;
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(this, permission);
    }

    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public void sendMessage(Component message) {
        server.print(name, message);
    }

    public void sendActionBar(Component message) {
        server.print(name + " action bar", message);
    }

    /** Adds experience points, raising the level as each level fills up. */
    public void giveExp(int amount) {
        totalExperience += amount;
        progress += amount;
        while (progress >= pointsForNextLevel()) {
            progress -= pointsForNextLevel();
            level++;
        }
    }

    private int pointsForNextLevel() {
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    public void giveExpLevels(int amount) {
        level += amount;
    }

    public int getLevel() {
        return level;
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    /** The stand-in plays no sound. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /** The block the player looks at (set by the stand-in's look line), whatever the distance. */
    public Block getTargetBlockExact(int maxDistance) {
        return target;
    }

    public void setTargetBlock(Block target) {
        this.target = target;
    }
}
