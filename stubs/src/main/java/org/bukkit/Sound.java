/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): the sounds the plugin plays (the stand-in plays none). */
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_BASS, UI_BUTTON_CLICK, ENTITY_PLAYER_LEVELUP, ENTITY_EXPERIENCE_ORB_PICKUP
}
