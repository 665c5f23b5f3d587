/* Stand-in for the Bukkit API (not the real server): a floating text; only the text is kept, nothing is rendered. */
package org.bukkit.entity;

import org.bukkit.Color;

public class TextDisplay extends Display {

    public enum TextAlignment { CENTER, LEFT, RIGHT }

    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Nothing is stored here, so the value can't be read back as it can with Bukkit's
     * isSeeThrough.
     */
    public void setSeeThrough(boolean seeThrough) {
        // rendering only
    }

    public void setDefaultBackground(boolean defaultBackground) {
        // rendering only
    }

    public void setBackgroundColor(Color color) {
        // rendering only
    }

    public void setAlignment(TextAlignment alignment) {
        // rendering only
    }

    @Override
    public String toString() {
        return "TextDisplay '" + text.replaceAll("\u00a7.", "").replace("\n", " / ") + "' at " + getLocation();
    }
}
