/* Stand-in for the Bukkit API (not the real server): an item's display name and lore. */
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ItemMeta implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String displayName;
    private List<String> lore;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public List<String> getLore() {
        // This returns the list the meta keeps, so a change to it changes this meta, whereas
        // Bukkit hands out a copy.
        return lore;
    }

    public void setLore(List<String> lines) {
        lore = lines == null ? null : new ArrayList<>(lines);
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && Objects.equals(displayName, meta.displayName)
                && Objects.equals(lore, meta.lore);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore);
    }

    /** As the stand-in console shows it: name and lore without colour codes. */
    @Override
    public String toString() {
        return ((displayName == null ? "" : " '" + displayName + "'")
                + (lore == null ? "" : " " + lore)).replaceAll("\u00a7.", "");
    }
}
