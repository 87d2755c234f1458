// Stand-in for Bukkit's PotionMeta: a base potion and custom effects.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

public class PotionMeta extends ItemMeta {

    private PotionType basePotionType;
    private List<PotionEffect> customEffects = new ArrayList<>();

    public void setBasePotionType(PotionType type) {
        basePotionType = type;
    }

    /** Replaces an effect of the same type. */
    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        // overwrite is ignored: an effect of the same type is always replaced and true returned,
        // where Bukkit keeps it and returns false when overwrite is false.
        customEffects.removeIf(old -> old.type() == effect.type());
        return customEffects.add(effect);
    }

    @Override
    public PotionMeta clone() {
        PotionMeta copy = (PotionMeta) super.clone();
        copy.customEffects = new ArrayList<>(customEffects);
        return copy;
    }

    @Override
    public String toString() {
        return super.toString() + (basePotionType == null ? "" : " potion " + basePotionType)
                + (customEffects.isEmpty() ? "" : " effects " + customEffects);
    }
}
