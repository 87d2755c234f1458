// Stand-in for Bukkit's PotionType: the base potions the shipped configs name.
package org.bukkit.potion;

public enum PotionType {
    POISON
}
