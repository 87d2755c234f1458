// Stand-in for Bukkit's Inventory: numbered slots under a title.
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

public class Inventory {

    final String title;
    final Component titleComponent;
    private final ItemStack[] items;

    public Inventory(int size, String title, Component titleComponent) {
        // Any size is accepted; Bukkit requires chest inventories to have a multiple of 9 slots.
        this.items = new ItemStack[size];
        this.title = title;
        this.titleComponent = titleComponent;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    public void clear() {
        Arrays.fill(items, null);
    }

    /** One line a filled slot, each starting a new line. */
    @Override
    public String toString() {
        StringBuilder lines = new StringBuilder();
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                lines.append("\n  ").append(slot).append(": ").append(items[slot]);
            }
        }
        return lines.toString();
    }
}
