/* Stand-in for the Bukkit API (not the real server): a flat world, stone below y 64 and air above, with its entities. */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {

    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getMinHeight() {
        // Fixed in this stub; Bukkit reports each world's own limits.
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    /** The stand-in keeps every chunk loaded. */
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return true;
    }

    /**
     * Returns nothing in this stub, where Bukkit returns the Chunk, loading it if needed.
     */
    public void getChunkAt(int chunkX, int chunkZ) {
        // every chunk is loaded already
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z,
                key -> new Block(this, x, y, z, y < 64 ? Material.STONE : Material.AIR));
    }

    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> setup) {
        T entity;
        try {
            entity = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("the stand-in cannot spawn " + type.getSimpleName(), e);
        }
        entity.teleport(location);
        setup.accept(entity);
        entities.add(entity);
        return entity;
    }

    public Item dropItemNaturally(Location location, ItemStack stack) {
        Item item = new Item(stack.clone());
        item.teleport(location);
        entities.add(item);
        return item;
    }

    /** The entities still in the world. */
    public List<Entity> getEntities() {
        entities.removeIf(entity -> !entity.isValid());
        return new ArrayList<>(entities);
    }
}
