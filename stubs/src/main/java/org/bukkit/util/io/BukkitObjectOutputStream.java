/* Stand-in for the Bukkit API (not the real server): the stand-in's ItemStack is Serializable, so plain Java serialization does the work. */
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Unlike Bukkit's, wraps no ConfigurationSerializable objects.
 */
public class BukkitObjectOutputStream extends ObjectOutputStream {

    public BukkitObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}
