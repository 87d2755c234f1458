// Stand-in for Bukkit's PotionEffectType: the effects the shipped configs name.
package org.bukkit.potion;

public enum PotionEffectType {
    GLOWING;

    public static PotionEffectType getByName(String name) {
        try {
            return valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
