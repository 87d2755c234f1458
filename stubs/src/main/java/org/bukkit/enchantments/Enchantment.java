// Stand-in for Bukkit's Enchantment: the enchantments the shipped configs name.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public enum Enchantment {
    SHARPNESS, UNBREAKING, MENDING;

    public static Enchantment getByKey(NamespacedKey key) {
        return getByName(key.key());
    }

    public static Enchantment getByName(String name) {
        try {
            return valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
