// Stand-in for Bukkit's Material: the materials the plug-ins, their configs and the stand-in's worlds name.
package org.bukkit;

public enum Material {
    AIR, GRASS_BLOCK(true), DIRT(true), STONE(true), OAK_LOG(true), NETHERRACK(true), END_STONE(true), ANVIL(true),
    LAVA, WATER, FIRE, PAPER, BOOK, ARROW, TIPPED_ARROW, NETHER_STAR, PLAYER_HEAD, OAK_SIGN(false, 16),
    RED_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, DIAMOND_SWORD(false, 1), ENCHANTED_BOOK(false, 1);

    private final boolean solid;
    private final int maxStackSize;

    Material() {
        this(false);
    }

    Material(boolean solid) {
        this(solid, 64);
    }

    Material(boolean solid, int maxStackSize) {
        this.solid = solid;
        this.maxStackSize = maxStackSize;
    }

    /** Takes a name in any case; null when none matches. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isSolid() {
        return solid;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
