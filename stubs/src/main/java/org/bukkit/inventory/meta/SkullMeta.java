// Stand-in for Bukkit's SkullMeta: a head's owner.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {

    private OfflinePlayer owner;

    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }

    public OfflinePlayer getOwningPlayer() {
        return owner;
    }

    @Override
    public String toString() {
        return super.toString() + (owner == null ? "" : " owner " + owner.getName());
    }
}
