// Stand-in for Bukkit's Sound: the sounds the plug-ins and their configs name.
package org.bukkit;

public enum Sound {
    ITEM_BOOK_PAGE_TURN, UI_TOAST_CHALLENGE_COMPLETE, BLOCK_NOTE_BLOCK_PLING, UI_BUTTON_CLICK, ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO
}
