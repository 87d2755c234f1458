// Stand-in for Bukkit's EnchantmentStorageMeta: the enchantments an enchanted book stores.
package org.bukkit.inventory.meta;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class EnchantmentStorageMeta extends ItemMeta {

    private Map<Enchantment, Integer> stored = new EnumMap<>(Enchantment.class);

    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // ignoreLevelRestriction is ignored and any level is stored; giving a stored enchantment a
        // new level returns false, where Bukkit reports the change as true.
        return stored.put(enchantment, level) == null;
    }

    @Override
    public EnchantmentStorageMeta clone() {
        EnchantmentStorageMeta copy = (EnchantmentStorageMeta) super.clone();
        copy.stored = new EnumMap<>(stored);
        return copy;
    }

    @Override
    public String toString() {
        return super.toString() + (stored.isEmpty() ? "" : " stored enchantments " + stored);
    }
}
