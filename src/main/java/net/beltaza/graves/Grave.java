package net.beltaza.graves;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

/** A grave resting at a fixed block, optionally with an expiry time. */
final class Grave {

    private final UUID id;
    private final UUID owner;
    private final String ownerName;
    private final String world;
    private final int x, y, z;
    private final float yaw;
    private final long created;
    private final long expires;
    private final String block;
    /** The dead player's items, slot by slot; empty slots may be null or air. */
    private final ItemStack[] items;

    Grave(UUID id, UUID owner, String ownerName, String world, int x, int y, int z,
            float yaw, long created, long expires, String block, ItemStack[] items) {
        this.id = id;
        this.owner = owner;
        this.ownerName = ownerName;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.created = created;
        this.expires = expires;
        // A null block is kept as an empty string, so block() and the stored row never carry null.
        this.block = block == null ? "" : block;
        this.items = items;
    }

    UUID id() {
        return id;
    }

    UUID owner() {
        return owner;
    }

    String ownerName() {
        // Falls back to "?" for a missing or empty name, so callers and placeholder maps never
        // receive null from here.
        return ownerName == null || ownerName.isEmpty() ? "?" : ownerName;
    }

    String worldName() {
        return world;
    }

    int x() {
        return x;
    }

    int y() {
        return y;
    }

    int z() {
        return z;
    }

    float yaw() {
        return yaw;
    }

    long created() {
        return created;
    }

    long expires() {
        return expires;
    }

    String block() {
        return block;
    }

    ItemStack[] items() {
        return items;
    }

    /** The number of non-empty stacks - empty slots are kept for their position, not counted. */
    int itemCount() {
        int count = 0;
        for (ItemStack stack : items) {
            if (stack != null && !stack.getType().isAir()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The centre of the grave block; null while the world is not available.
     */
    Location location() {
        World w = Bukkit.getWorld(world);
        // The +0.5 centres x and z while y stays at the block's bottom: block 10, 64, -3 gives
        // 10.5, 64, -2.5.
        return w == null ? null : new Location(w, x + 0.5, y, z + 0.5);
    }

    /** The lookup key of the grave's block. */
    String blockKey() {
        return key(world, x, y, z);
    }

    static String key(String world, int x, int y, int z) {
        // Same format as the keys in the store's block index, e.g. "world:10:64:-3"; changing it
        // orphans lookups by block.
        return world + ":" + x + ":" + y + ":" + z;
    }

    boolean expired(long now) {
        // An expiry of 0 or below means the grave never expires; otherwise it counts as expired
        // from that exact millisecond on.
        return expires > 0 && now >= expires;
    }

    /** The time left as h:mm:ss or m:ss, or "-" if the grave does not expire. */
    String remainingText(long now) {
        if (expires <= 0) {
            return "-";
        }
        // Whole seconds, clamped to 0 once past expiry: 3,725,000 ms left gives 3725 s, shown as
        // "1:02:05"; 65,000 ms gives "1:05".
        long seconds = Math.max(0, (expires - now) / 1000);
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
    }
}
