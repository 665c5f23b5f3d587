package net.beltaza.graves;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.beltaza.graves.lib.platform.Scheduler;
import net.beltaza.graves.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Skull;
import org.bukkit.entity.Display;
import org.bukkit.entity.TextDisplay;

/**
 * The visible side of a grave at the place it is lying: the gravestone block
 * and the hologram above it.
 *
 * <p>A hologram is a non-persistent text display entity kept only in memory.
 * Its lines are re-rendered periodically so the countdown and the item count
 * stay current; the entity's text is only rewritten when it changes.
 */
final class GraveMarkers {

    /** The scoreboard tag every hologram carries. */
    private static final String TAG = "skgraves_hologram";

    private final GravesPlugin plugin;
    private final Map<UUID, Hologram> holograms = new ConcurrentHashMap<>();
    /**
     * Counts refresh calls; it only decides which pass also re-places gravestone blocks.
     */
    private int pass;

    /** A live hologram with the text it is currently displaying. */
    private static final class Hologram {
        final TextDisplay entity;
        /**
         * Written by updateHologram, which on Folia runs on a region thread, and read by due() on
         * the thread calling refresh.
         */
        volatile String text;

        Hologram(TextDisplay entity, String text) {
            this.entity = entity;
            this.text = text;
        }
    }

    GraveMarkers(GravesPlugin plugin) {
        this.plugin = plugin;
    }

    /** Puts up the gravestone block and the hologram of a grave. */
    void place(Grave grave) {
        Location loc = grave.location();
        if (loc == null) {
            return;
        }
        placeBlock(grave, loc);
        // Rendered with the current time so the hologram is correct from its first tick.
        spawnHologram(grave, loc, render(grave, System.currentTimeMillis()));
    }

    /** Takes the gravestone block and the hologram of a grave down again. */
    void clear(Grave grave) {
        Location loc = grave.location();
        if (loc != null) {
            // The block is only cleared if it is still the grave's material, so a block put there
            // later by someone else stays.
            Material expected = Material.matchMaterial(grave.block());
            Block block = loc.getBlock();
            if (expected != null && block.getType() == expected) {
                block.setType(Material.AIR, false);
            }
        }
        // holograms.remove gives null if the grave had no hologram; remove() accepts that.
        remove(holograms.remove(grave.id()));
    }

    /** Removes all holograms at once. */
    void despawnAll() {
        // A failure on one entity is swallowed so the remaining holograms are still removed and
        // the map cleared.
        for (Hologram holo : holograms.values()) {
            try {
                if (holo.entity.isValid()) {
                    holo.entity.remove();
                }
            } catch (RuntimeException ignored) {
                // the entity may already be gone
            }
        }
        holograms.clear();
    }

    /**
     * Re-renders the hologram lines of the given graves and, every tenth pass,
     * puts missing gravestone blocks back. Holograms of graves that no longer
     * exist are removed.
     */
    void refresh(List<Grave> living, long now) {
        // the gravestone block is only re-placed every tenth pass
        boolean fixBlocks = ++pass % 10 == 0;
        boolean redraw = plugin.hologramEnabled();
        Set<UUID> alive = new HashSet<>();
        for (Grave grave : living) {
            alive.add(grave.id());
            Location loc = grave.location();
            if (loc == null || !loaded(loc)) {
                continue;
            }
            // Null when holograms are off; due() then returns false, so only block-fixing passes
            // schedule any work.
            String text = redraw ? render(grave, now) : null;
            // on Folia a region task is only scheduled when something changed
            if (!fixBlocks && !due(grave, text)) {
                continue;
            }
            // The grave, location and text are captured now; on Folia the task runs later, so sync
            // checks everything again.
            inRegion(loc, () -> sync(grave, loc, text, fixBlocks));
        }
        // holograms of graves that are gone - claimed or expired - are removed
        for (UUID id : new HashSet<>(holograms.keySet())) {
            // The store is asked as well, so a grave added after the list of living graves was
            // taken keeps its hologram.
            if (!alive.contains(id) && plugin.graves().byId(id) == null) {
                remove(holograms.remove(id));
            }
        }
    }

    /** Whether a hologram needs an update - always on Paper, on Folia only when the text changed or it is missing. */
    private boolean due(Grave grave, String text) {
        if (text == null) {
            return false;
        }
        if (!Scheduler.folia()) {
            return true;
        }
        Hologram hologram = holograms.get(grave.id());
        // A grave without a tracked hologram counts as due, so a lost hologram gets respawned.
        return hologram == null || !text.equals(hologram.text);
    }

    /** Updates one grave on its region thread, if the grave still exists and its chunk is loaded. */
    private void sync(Grave grave, Location loc, String text, boolean fixBlocks) {
        // On Folia the grave may have been claimed or its chunk unloaded between scheduling and
        // running.
        if (plugin.graves().byId(grave.id()) == null || !loaded(loc)) {
            return;
        }
        if (fixBlocks) {
            placeBlock(grave, loc);
        }
        if (text != null) {
            updateHologram(grave, loc, text);
        }
    }

    /** Updates the hologram text of one grave, or respawns the hologram if it is missing or invalid. */
    private void updateHologram(Grave grave, Location loc, String text) {
        Hologram hologram = holograms.get(grave.id());
        if (hologram != null && hologram.entity.isValid()) {
            if (!text.equals(hologram.text)) {
                hologram.entity.setText(text);
                hologram.text = text;
            }
            return;
        }
        // hologram lost or removed from outside - spawn it again
        if (hologram != null) {
            // Two-argument remove drops only this stale entry, not a newer one; the entry must go
            // because spawnHologram skips graves that still have one.
            holograms.remove(grave.id(), hologram);
        }
        spawnHologram(grave, loc, text);
    }

    /** Runs something on the thread owning the location - the region thread on Folia, directly on Paper. */
    private void inRegion(Location loc, Runnable action) {
        if (Scheduler.folia()) {
            Scheduler.atLocation(plugin, loc, action);
        } else {
            action.run();
        }
    }

    /** Whether the chunk of a location is loaded. */
    private static boolean loaded(Location loc) {
        World world = loc.getWorld();
        // Shifting by 4 turns a block coordinate into a chunk coordinate, rounding down: block -17
        // is in chunk -2.
        return world != null && world.isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4);
    }

    /** Sets the gravestone block if it is missing and the spot is free; a skull gets the owner's profile and facing. */
    private void placeBlock(Grave grave, Location loc) {
        Material material = Material.matchMaterial(grave.block());
        if (material == null) {
            return;
        }
        Block block = loc.getBlock();
        // A block already of the right material is left alone, so an existing skull keeps its
        // profile and rotation.
        if (block.getType() == material) {
            return;
        }
        if (!free(block)) {
            return;
        }
        // Passing false skips physics updates for the new block.
        block.setType(material, false);
        if (block.getState() instanceof Skull skull) {
            skull.setOwnerProfile(Bukkit.createPlayerProfile(
                    grave.owner(), grave.ownerName()));
            // Yaw to one of 16 steps; floorMod keeps negative yaws in 0..15: yaw -90 gives -4,
            // then 12 (EAST), and yaw 350 rounds to 16, which wraps to 0 (SOUTH).
            int step = Math.floorMod(Math.round(grave.yaw() / 22.5f), ROTATIONS.length);
            skull.setRotation(ROTATIONS[step]);
            // Forced onto the block without physics so the profile and rotation stick.
            skull.update(true, false);
        }
    }

    /** The sixteen skull rotations, indexed by yaw in steps of 22.5 degrees. */
    private static final BlockFace[] ROTATIONS = {
            BlockFace.SOUTH, BlockFace.SOUTH_SOUTH_WEST, BlockFace.SOUTH_WEST, BlockFace.WEST_SOUTH_WEST,
            BlockFace.WEST, BlockFace.WEST_NORTH_WEST, BlockFace.NORTH_WEST, BlockFace.NORTH_NORTH_WEST,
            BlockFace.NORTH, BlockFace.NORTH_NORTH_EAST, BlockFace.NORTH_EAST, BlockFace.EAST_NORTH_EAST,
            BlockFace.EAST, BlockFace.EAST_SOUTH_EAST, BlockFace.SOUTH_EAST, BlockFace.SOUTH_SOUTH_EAST};

    /**
     * Finds the block where a gravestone comes to rest near the given point:
     * first it sinks down onto the ground below; if that fails, the column is
     * searched upwards by at most {@code liftUp} blocks. Null if no free block
     * is found.
     */
    Block spot(Location near, int liftUp) {
        World world = near.getWorld();
        if (world == null) {
            return null;
        }
        int minY = world.getMinHeight();
        int maxY = world.getMaxHeight() - 1;
        int x = near.getBlockX();
        int z = near.getBlockZ();
        // Clamped to minY+1..maxY so the block below (sink - 1) is always inside the world: in a
        // world of -64..319, y 400 becomes 319.
        int y = Math.max(minY + 1, Math.min(maxY, near.getBlockY()));
        // 1) sink while the block below is free, then take the spot on the ground if it is free
        int sink = y;
        while (sink > minY) {
            if (free(world.getBlockAt(x, sink - 1, z))) {
                sink--;
                continue;
            }
            Block rest = world.getBlockAt(x, sink, z);
            if (free(rest)) {
                return rest;
            }
            // The ground was found but the spot on it is taken, so sinking stops here and the
            // upward search takes over.
            break;
        }
        // 2) search upwards from the original height
        for (int up = y; up <= Math.min(maxY, y + Math.max(0, liftUp)); up++) {
            Block candidate = world.getBlockAt(x, up, z);
            if (free(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /** Whether a grave block may be set there: air, liquid or a passable block. */
    private static boolean free(Block block) {
        // Passable blocks and liquids count as free and are overwritten when the gravestone is
        // set.
        return block.getType().isAir() || block.isLiquid() || block.isPassable();
    }

    /**
     * Spawns a new tagged hologram above the grave with its lines already
     * rendered, unless holograms are disabled or the grave already has one.
     */
    private void spawnHologram(Grave grave, Location loc, String text) {
        if (!plugin.hologramEnabled()) {
            return;
        }
        // At most one hologram per grave; a tracked entry blocks another spawn.
        if (holograms.containsKey(grave.id())) {
            return;
        }
        // Cloned so the grave's own location is not shifted.
        Location spot = loc.clone().add(0, plugin.hologramHeight(), 0);
        try {
            // The consumer sets everything before the entity is added to the world, so it never
            // shows with default settings.
            TextDisplay display = spot.getWorld().spawn(spot, TextDisplay.class, holo -> {
                // not saved with the chunk - holograms are rebuilt from the graves
                holo.setPersistent(false);
                holo.setText(text);
                holo.setBillboard(Display.Billboard.CENTER);
                holo.setSeeThrough(false);
                holo.setDefaultBackground(false);
                // Alpha 0 makes the background fully transparent.
                holo.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
                holo.setAlignment(TextDisplay.TextAlignment.CENTER);
                holo.addScoreboardTag(TAG);
            });
            holograms.put(grave.id(), new Hologram(display, text));
        } catch (RuntimeException e) {
            plugin.getLogger().warning("Could not place the hologram of the grave of "
                    + grave.ownerName() + ": " + e.getMessage());
        }
    }

    /** Renders the hologram lines of a grave - live data, colored, joined by line breaks. */
    private String render(Grave grave, long now) {
        // Map.of rejects null values; ownerName() and remainingText() never return null.
        Map<String, String> placeholders = Map.of(
                "player", grave.ownerName(),
                "items", String.valueOf(grave.itemCount()),
                "time", grave.remainingText(now),
                "world", grave.worldName(),
                "x", String.valueOf(grave.x()),
                "y", String.valueOf(grave.y()),
                "z", String.valueOf(grave.z()));
        StringBuilder text = new StringBuilder();
        List<String> lines = plugin.hologramLines();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                text.append('\n');
            }
            text.append(Text.chat(Text.apply(lines.get(i), placeholders)));
        }
        return text.toString();
    }

    /** Removes a hologram on the entity's own thread. */
    private void remove(Hologram hologram) {
        if (hologram == null) {
            return;
        }
        TextDisplay entity = hologram.entity;
        // The removal runs later on the entity's thread, so validity is checked there again.
        Scheduler.atEntity(plugin, entity, () -> {
            if (entity.isValid()) {
                entity.remove();
            }
        });
    }
}
