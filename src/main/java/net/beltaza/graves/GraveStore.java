package net.beltaza.graves;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.beltaza.graves.lib.storage.Storage;

import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * All graves, held in memory and mirrored to storage. Every grave is one row
 * under its id - writes run one after another, so a deleted grave can never
 * be overwritten by an older write.
 */
final class GraveStore {

    private static final String NS = "graves";

    private final Plugin plugin;
    private final Storage storage;

    private final Map<UUID, Grave> byId = new ConcurrentHashMap<>();
    private final Map<String, UUID> byBlock = new ConcurrentHashMap<>();
    /** Single thread - writes for a grave must stay in order. */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(
            r -> new Thread(r, "SKGraves-Save"));

    GraveStore(Plugin plugin, Storage storage) {
        this.plugin = plugin;
        this.storage = storage;
    }

    /** Loads all stored graves into memory and returns how many there are. */
    int loadAll() {
        // Null means the read failed; the in-memory graves are left untouched.
        Map<String, Map<String, String>> rows = storage.readAll(NS);
        if (rows == null) {
            return 0; // nothing could be read
        }
        for (Map.Entry<String, Map<String, String>> row : rows.entrySet()) {
            Grave grave = fromRow(row.getKey(), row.getValue());
            if (grave != null) {
                remember(grave);
            }
        }
        return byId.size();
    }

    Grave byId(UUID id) {
        return byId.get(id);
    }

    /** The grave standing on a block, or null. */
    Grave atBlock(String blockKey) {
        UUID id = byBlock.get(blockKey);
        return id == null ? null : byId.get(id);
    }

    /** All graves of one player, oldest first. */
    List<Grave> of(UUID owner) {
        List<Grave> found = new ArrayList<>();
        for (Grave grave : byId.values()) {
            if (grave.owner().equals(owner)) {
                found.add(grave);
            }
        }
        // Oldest first, so list and menu numbering follow creation order.
        found.sort(Comparator.comparingLong(Grave::created));
        return found;
    }

    /** A snapshot of all graves. */
    List<Grave> all() {
        return new ArrayList<>(byId.values());
    }

    /** Adds a grave to memory and writes it to storage in the background. */
    void add(Grave grave) {
        remember(grave);
        // The row, including the encoded items, is built now on the caller's thread; the writer
        // only stores it.
        Map<String, String> row = toRow(grave);
        writer.execute(() -> {
            try {
                storage.write(NS, grave.id().toString(), row);
                // Flushed after every single write, so a completed task is not left waiting on a
                // later one.
                storage.flush();
            } catch (RuntimeException e) {
                plugin.getLogger().warning("Could not save the grave of "
                        + grave.ownerName() + ": " + e.getMessage());
            }
        });
    }

    /** Removes a grave from memory and deletes it from storage; returns it, or null if it was not there. */
    Grave claim(UUID id) {
        Grave grave = byId.remove(id);
        if (grave == null) {
            return null;
        }
        // Two-argument remove drops the block entry only if it still points to this grave, so a
        // newer grave on that block stays findable.
        byBlock.remove(grave.blockKey(), id);
        // Queued on the same single writer as the grave's save, so the delete always runs after it
        // and a claimed grave cannot come back.
        writer.execute(() -> {
            try {
                storage.delete(NS, id.toString());
                storage.flush();
            } catch (RuntimeException e) {
                plugin.getLogger().warning("Could not delete the grave " + id
                        + ": " + e.getMessage());
            }
        });
        return grave;
    }

    private void remember(Grave grave) {
        byId.put(grave.id(), grave);
        // A later grave on the same block takes over the block key.
        byBlock.put(grave.blockKey(), grave.id());
    }

    /** Waits up to ten seconds for pending writes, then closes the storage. */
    void shutdown() {
        // Queued writes still run; calls to add or claim after this are rejected by the executor.
        writer.shutdown();
        try {
            if (!writer.awaitTermination(10, TimeUnit.SECONDS)) {
                plugin.getLogger().warning("The grave writer did not finish in time "
                        + "- a grave from the last few seconds may be missing.");
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored; the storage is closed anyway.
            Thread.currentThread().interrupt();
        }
        storage.close();
    }

    private static Map<String, String> toRow(Grave grave) {
        Map<String, String> row = new HashMap<>();
        row.put("owner", grave.owner().toString());
        row.put("owner-name", grave.ownerName());
        row.put("world", grave.worldName());
        row.put("x", String.valueOf(grave.x()));
        row.put("y", String.valueOf(grave.y()));
        row.put("z", String.valueOf(grave.z()));
        row.put("yaw", String.valueOf(grave.yaw()));
        row.put("created", String.valueOf(grave.created()));
        row.put("expires", String.valueOf(grave.expires()));
        row.put("block", grave.block());
        // the items with their slot - empty slots are stored as empty strings
        ItemStack[] items = grave.items();
        // The slot count is stored so empty slots, including trailing ones, keep their positions.
        row.put("size", String.valueOf(items.length));
        for (int i = 0; i < items.length; i++) {
            ItemStack stack = items[i];
            // Slots are stored as s0, s1, ... up to size - 1.
            row.put("s" + i, stack == null || stack.getType().isAir()
                    ? "" : ItemCodec.encode(stack));
        }
        return row;
    }

    private Grave fromRow(String id, Map<String, String> data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            // the slot count of a stored row is clamped to 0..2048
            int size = Math.max(0, Math.min(2048, number(data.get("size"), 0)));
            ItemStack[] items = new ItemStack[size];
            for (int i = 0; i < size; i++) {
                items[i] = ItemCodec.decode(data.get("s" + i));
            }
            float yaw = 0.0F;
            try {
                yaw = Float.parseFloat(data.getOrDefault("yaw", "0"));
            } catch (NumberFormatException ignored) {
                // keep 0
            }
            // A malformed or missing id or owner throws here and the row is skipped.
            return new Grave(UUID.fromString(id),
                    UUID.fromString(data.get("owner")),
                    data.getOrDefault("owner-name", "?"),
                    data.getOrDefault("world", ""),
                    number(data.get("x"), 0),
                    number(data.get("y"), 0),
                    number(data.get("z"), 0),
                    yaw,
                    longNumber(data.get("created"), System.currentTimeMillis()),
                    longNumber(data.get("expires"), 0),
                    data.getOrDefault("block", ""),
                    items);
        } catch (RuntimeException e) {
            plugin.getLogger().warning("Grave " + id + " could not be read and was skipped: " + e);
            return null;
        }
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static long longNumber(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
