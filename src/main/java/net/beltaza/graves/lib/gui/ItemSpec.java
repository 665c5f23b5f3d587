/*
 * Holds one menu item read from a configuration section and turns it into item stacks on demand.
 * from checks the material and amount once. build then fills placeholders and converts &-codes in
 * the name and each lore line on every call, so one spec can serve many entries with different
 * values.
 */
package net.beltaza.graves.lib.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.beltaza.graves.lib.text.Text;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** A menu item as configured: material, amount, name and lore, which may carry placeholders and &-colours. */
public final class ItemSpec {

    private final Material material;
    private final int amount;
    private final String name;
    private final List<String> lore;

    private ItemSpec(Material material, int amount, String name, List<String> lore) {
        this.material = material;
        this.amount = amount;
        this.name = name;
        this.lore = lore;
    }

    /** Reads one item; an unknown material is logged and shown as STONE. */
    public static ItemSpec from(ConfigurationSection section, String name, Logger logger) {
        String type = section.getString("material", "STONE");
        Material material = Material.matchMaterial(type);
        // Air cannot be shown as an item in a slot, so it is treated like an unknown name and also
        // replaced by STONE.
        if (material == null || material.isAir()) {
            logger.warning("Menu item '" + name + "': unknown material '" + type + "' - STONE is shown instead.");
            material = Material.STONE;
        }
        // An amount of zero or less becomes 1; the name stays null when unset, and a missing lore
        // list comes back empty.
        return new ItemSpec(material, Math.max(1, section.getInt("amount", 1)),
                section.getString("name"), section.getStringList("lore"));
    }

    public ItemStack build() {
        return build(Map.of());
    }

    public ItemStack build(Map<String, String> placeholders) {
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        // Without a configured name the material's own name is kept.
        if (name != null) {
            // Placeholders go in before colours, so a value such as "&6" supplied through a
            // placeholder is coloured too.
            meta.setDisplayName(Text.chat(Text.apply(name, placeholders)));
        }
        if (!lore.isEmpty()) {
            List<String> lines = new ArrayList<>();
            for (String line : lore) {
                lines.add(Text.chat(Text.apply(line, placeholders)));
            }
            meta.setLore(lines);
        }
        item.setItemMeta(meta);
        return item;
    }
}
