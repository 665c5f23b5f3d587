/* Stand-in for the Bukkit API (not the real server): the few materials the stand-in world and its tests use. */
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(Material.BLOCK | Material.PASSABLE),
    STONE(Material.BLOCK),
    COBBLESTONE(Material.BLOCK),
    DIRT(Material.BLOCK),
    SHORT_GRASS(Material.BLOCK | Material.PASSABLE),
    WATER(Material.BLOCK | Material.PASSABLE | Material.LIQUID),
    PLAYER_HEAD(Material.BLOCK),
    CHEST(Material.BLOCK),
    BARRIER(Material.BLOCK),
    GRAY_STAINED_GLASS_PANE(Material.BLOCK),
    DIAMOND(0),
    IRON_INGOT(0),
    GOLD_INGOT(0),
    BREAD(0),
    PAPER(0),
    DIAMOND_SWORD(Material.UNSTACKABLE);

    private static final int BLOCK = 1, PASSABLE = 2, LIQUID = 4, UNSTACKABLE = 8;

    private final int flags;

    Material(int flags) {
        this.flags = flags;
    }

    /** By name, any case, with or without "minecraft:"; null if unknown. */
    public static Material matchMaterial(String name) {
        try {
            // Spaces and other non-word characters pass through here and give null, where Bukkit
            // turns spaces into underscores and drops the rest.
            return valueOf(name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", ""));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isBlock() {
        return (flags & BLOCK) != 0;
    }

    /** Stand-in detail: what Block.isPassable and isLiquid read. */
    public boolean isPassable() {
        return (flags & PASSABLE) != 0;
    }

    public boolean isLiquid() {
        return (flags & LIQUID) != 0;
    }

    public int getMaxStackSize() {
        return (flags & UNSTACKABLE) != 0 ? 1 : 64;
    }
}
