package net.beltaza.graves;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Base64;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Storage format for grave contents: a Base64-encoded Bukkit object stream per item.
 *
 * <p>Decoding works in two steps - first Bukkit's object serialization, then,
 * only if that failed, Paper's byte format via {@code ItemStack#deserializeBytes}.
 * The Paper path is addressed via reflection, so the codec also runs
 * on servers without that method.</p>
 */
final class ItemCodec {

    private ItemCodec() {
    }

    static String encode(ItemStack item) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (BukkitObjectOutputStream stream = new BukkitObjectOutputStream(buffer)) {
            stream.writeObject(item);
        } catch (Exception e) {
            // Wrapped unchecked so callers need no checked exception; the item type identifies the
            // failing stack.
            throw new IllegalStateException("Gegenstand liess sich nicht speichern: " + item.getType(), e);
        }
        return Base64.getEncoder().encodeToString(buffer.toByteArray());
    }

    static ItemStack decode(String encoded) {
        // Null or empty input gives null, as does text that is not valid Base64.
        if (encoded == null || encoded.isEmpty()) return null;
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(encoded);
        } catch (IllegalArgumentException broken) {
            return null;
        }
        // Step 1: Bukkit's object serialization
        try (ByteArrayInputStream source = new ByteArrayInputStream(bytes);
             BukkitObjectInputStream stream = new BukkitObjectInputStream(source)) {
            // Any other object type falls through to the Paper reader, like a read failure.
            if (stream.readObject() instanceof ItemStack item) return item;
        } catch (Exception ignored) {
            // Not this format - the Paper reader below gets its turn.
        }
        // Step 2: the Paper byte format
        return paper(bytes);
    }

    /**
     * {@code ItemStack#deserializeBytes(byte[])}, looked up once when the class loads.
     * Null on servers that don't provide it.
     */
    private static final Method PAPER_READER = findPaperReader();

    /**
     * Looked up once. Null makes every Paper decode return null.
     */
    private static Method findPaperReader() {
        try {
            return ItemStack.class.getMethod("deserializeBytes", byte[].class);
        } catch (NoSuchMethodException notYet) {
            return null;   // Server without this method
        }
    }

    private static ItemStack paper(byte[] bytes) {
        if (PAPER_READER == null) return null;
        try {
            // The cast to Object passes the array as the single argument instead of spreading it
            // as varargs.
            Object read = PAPER_READER.invoke(null, (Object) bytes);
            return read instanceof ItemStack item ? item : null;
        } catch (ReflectiveOperationException | RuntimeException notPaper) {
            // Unreadable data is logged and skipped instead of failing the whole load.
            Bukkit.getLogger().warning("[SKGraves] An entry in the old Paper format could not be read: " + notPaper);
            return null;
        }
    }
}
