// Stand-in for Bukkit's PlayerInventory: the 36 storage slots, hotbar first.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(36, "Inventory", null);
    }

    public ItemStack[] getStorageContents() {
        ItemStack[] contents = new ItemStack[getSize()];
        for (int slot = 0; slot < contents.length; slot++) {
            contents[slot] = getItem(slot);
        }
        return contents;
    }

    /** Tops up stacks of the same item first, then fills empty slots; what does not fit is returned by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int index = 0; index < stacks.length; index++) {
            ItemStack stack = stacks[index];
            // A null element throws NullPointerException here, where Bukkit rejects it with
            // IllegalArgumentException.
            int left = stack.getAmount();
            int max = stack.getType().getMaxStackSize();
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int slot = 0; slot < getSize() && left > 0; slot++) {
                    ItemStack held = getItem(slot);
                    if (pass == 0 ? held != null && held.isSimilar(stack) : held == null) {
                        int room = held == null ? max : max - held.getAmount();
                        int moved = Math.min(room, left);
                        if (moved > 0) {
                            ItemStack placed = stack.clone();
                            placed.setAmount(moved + (held == null ? 0 : held.getAmount()));
                            setItem(slot, placed);
                            left -= moved;
                        }
                    }
                }
            }
            if (left > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(left);
                leftover.put(index, rest);
            }
        }
        return leftover;
    }
}
