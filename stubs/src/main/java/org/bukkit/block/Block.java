/* Stand-in for the Bukkit API (not the real server): one block of the stand-in world, with its skull data. */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.profile.PlayerProfile;

/**
 * Bukkit's Block is an interface that the server gives out through its worlds; here it is a class
 * that anyone can build from coordinates and a type.
 */
public class Block {

    private final World world;
    private final int x, y, z;
    private Material type;
    PlayerProfile owner;
    BlockFace rotation = BlockFace.SOUTH;

    public Block(World world, int x, int y, int z, Material type) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        setType(type, true);
    }

    /** The stand-in has no physics; a new type drops the old skull data. */
    public void setType(Material type, boolean applyPhysics) {
        this.type = type;
        owner = null;
        rotation = BlockFace.SOUTH;
    }

    /** A snapshot; a Skull for a player head. */
    public BlockState getState() {
        return type == Material.PLAYER_HEAD ? new Skull(this) : new BlockState(this);
    }

    public boolean isLiquid() {
        return type.isLiquid();
    }

    public boolean isPassable() {
        return type.isPassable();
    }

    @Override
    public String toString() {
        return type + (owner == null ? "" : " owner=" + owner.getName() + " facing=" + rotation);
    }
}
