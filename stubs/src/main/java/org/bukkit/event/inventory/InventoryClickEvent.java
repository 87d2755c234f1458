// Stand-in for Bukkit's InventoryClickEvent: a click on a raw slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {

    private final InventoryView view;
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        this.view = view;
        this.rawSlot = rawSlot;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    private boolean inTop() {
        return rawSlot < view.getTopInventory().getSize();
    }

    public Inventory getClickedInventory() {
        return inTop() ? view.getTopInventory() : view.getBottomInventory();
    }

    /** Raw slots past the top inventory are the player's main inventory (slots 9 to 35), then the hotbar (0 to 8). */
    public int getSlot() {
        int bottom = rawSlot - view.getTopInventory().getSize();
        return inTop() ? rawSlot : bottom < 27 ? bottom + 9 : bottom - 27;
    }

    public ItemStack getCurrentItem() {
        return getClickedInventory().getItem(getSlot());
    }

    /** Clicks on the stand-in never move items, so there is nothing to undo. */
    public void setCancelled(boolean cancelled) {
    }
}
