/* Stand-in for the Bukkit API (not the real server): the state of a player head - owner and rotation. */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.profile.PlayerProfile;

public class Skull extends BlockState {

    private PlayerProfile owner;
    private BlockFace rotation;

    Skull(Block block) {
        super(block);
        owner = block.owner;
        rotation = block.rotation;
    }

    public PlayerProfile getOwnerProfile() {
        return owner;
    }

    public void setOwnerProfile(PlayerProfile profile) {
        owner = profile;
    }

    public BlockFace getRotation() {
        return rotation;
    }

    public void setRotation(BlockFace face) {
        rotation = face;
    }

    /** Writes owner and rotation to the block; without force only while it is still a head. */
    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        if (block.getType() != Material.PLAYER_HEAD) {
            if (!force) {
                return false;
            }
            block.setType(Material.PLAYER_HEAD, applyPhysics);
        }
        block.owner = owner;
        block.rotation = rotation;
        return true;
    }
}
