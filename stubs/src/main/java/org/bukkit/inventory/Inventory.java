/* Stand-in for the Bukkit API (not the real server): a row of item slots with an owner and a title. */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    /**
     * Modern Bukkit keeps the title on InventoryView, not on Inventory.
     */
    public String getTitle() {
        return title;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType().isAir() ? null : item;
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    /** Fills matching stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack rest = items[i].clone();
            for (int pass = 0; pass < 2; pass++) {
                for (int s = 0; s < slots.length && rest.getAmount() > 0; s++) {
                    if (pass == 0 ? !rest.isSimilar(slots[s]) : slots[s] != null) {
                        continue;
                    }
                    if (slots[s] == null) {
                        slots[s] = rest.clone();
                        slots[s].setAmount(0);
                    }
                    int move = Math.min(rest.getAmount(), slots[s].getMaxStackSize() - slots[s].getAmount());
                    slots[s].setAmount(slots[s].getAmount() + move);
                    rest.setAmount(rest.getAmount() - move);
                }
            }
            if (rest.getAmount() > 0) {
                left.put(i, rest);
            }
        }
        return left;
    }

    /** Slot by slot, runs of equal stacks merged: "0-9 GRAY_STAINED_GLASS_PANE x1". */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        for (int s = 0; s < slots.length; s++) {
            if (slots[s] == null) {
                continue;
            }
            int end = s;
            while (end + 1 < slots.length && slots[s].equals(slots[end + 1])) {
                end++;
            }
            out.append("\n  ").append(end > s ? s + "-" + end : String.valueOf(s)).append(' ').append(slots[s]);
            s = end;
        }
        return out.length() == 0 ? " (empty)" : out.toString();
    }
}
