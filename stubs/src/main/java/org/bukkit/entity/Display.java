/* Stand-in for the Bukkit API (not the real server): a display entity; the stand-in renders nothing. */
package org.bukkit.entity;

public class Display extends Entity {

    public enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    /**
     * The billboard is not kept, and there is no getter to read it back.
     */
    public void setBillboard(Billboard billboard) {
        // rendering only
    }
}
