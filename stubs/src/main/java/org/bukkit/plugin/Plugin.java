/* Stand-in for the Bukkit API (not the real server): a loaded plugin. */
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {

    String getName();

    Logger getLogger();

    boolean isEnabled();
}
