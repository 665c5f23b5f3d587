/* Stand-in for the Bukkit API (not the real server): a colour with alpha. */
package org.bukkit;

public final class Color {

    private final int argb;

    private Color(int argb) {
        this.argb = argb;
    }

    public static Color fromARGB(int alpha, int red, int green, int blue) {
        // No range check, unlike Bukkit, which rejects components outside 0 to 255.
        return new Color(alpha << 24 | red << 16 | green << 8 | blue);
    }
}
