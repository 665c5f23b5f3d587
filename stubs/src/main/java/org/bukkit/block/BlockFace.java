/* Stand-in for the Bukkit API (not the real server): the sixteen horizontal facings. */
package org.bukkit.block;

/**
 * Unlike Bukkit, there is no UP, DOWN or SELF, and a face has no offsets.
 */
public enum BlockFace {
    NORTH, EAST, SOUTH, WEST,
    NORTH_EAST, NORTH_WEST, SOUTH_EAST, SOUTH_WEST,
    WEST_NORTH_WEST, NORTH_NORTH_WEST, NORTH_NORTH_EAST, EAST_NORTH_EAST,
    EAST_SOUTH_EAST, SOUTH_SOUTH_EAST, SOUTH_SOUTH_WEST, WEST_SOUTH_WEST
}
