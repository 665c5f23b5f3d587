/* Stand-in for the Bukkit API (not the real server): a snapshot of a block that update() writes back. */
package org.bukkit.block;

public class BlockState {

    final Block block;

    BlockState(Block block) {
        this.block = block;
    }

    /** A plain block state holds nothing beyond the type, so there is nothing to write back. */
    public boolean update(boolean force, boolean applyPhysics) {
        // This always returns true and writes nothing back, not even the type, whereas Bukkit
        // checks the type and writes it back.
        return true;
    }
}
