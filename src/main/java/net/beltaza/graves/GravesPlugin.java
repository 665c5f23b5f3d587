package net.beltaza.graves;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.beltaza.graves.lib.config.ConfigFile;
import net.beltaza.graves.lib.gui.ItemSpec;
import net.beltaza.graves.lib.gui.MenuListener;
import net.beltaza.graves.lib.gui.Menus;
import net.beltaza.graves.lib.item.PacedDrops;
import net.beltaza.graves.lib.platform.Scheduler;
import net.beltaza.graves.lib.storage.StorageFactory;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * SK Graves - death graves.
 *
 * <p>When a player dies, a grave block is placed near the death spot and holds
 * the dropped items. At most N graves per player (rank-dependent), and they
 * expire after a configurable time - dropping their contents, if so configured.</p>
 *
 * <p>Scheduling goes through {@link Scheduler}, which also supports Folia.</p>
 */
public final class GravesPlugin extends GravesBase {

    private GraveStore store;
    private GraveMarkers markers;
    private PacedDrops drops;
    private Scheduler.Task ticker;
    private ConfigFile menuFile;
    private ConfigurationSection menu;
    /** The file's own items under items:, by name - referenced from the menu layout. */
    private final Map<String, ItemSpec> menuItems = new HashMap<>();
    /** Graves whose expiry is already being processed - against double firing. */
    private final Set<UUID> expiring = ConcurrentHashMap.newKeySet();
    /**
     * Read from several threads - therefore volatile;
     * set during reloads before the ticker is restarted.
     */
    private volatile boolean enabled;
    private volatile Set<String> blockedWorlds = Set.of();
    private volatile int defaultLimit;
    private volatile int defaultMinutes;
    private volatile boolean dropOnExpire;
    private volatile Material blockMaterial;
    private volatile int searchUp;
    private volatile boolean hologramEnabled;
    private volatile double hologramHeight;
    private volatile List<String> hologramLines = List.of();
    private volatile long refreshTicks;

    @Override
    protected void start() {
        // Must be loaded before applySettings, which reads the menu layout and items from this
        // file.
        menuFile = new ConfigFile(this, "menu-graves.yml").load(true);
        // Runs before store, markers and ticker exist: refreshTicks and searchUp are set here, and
        // the drop pacer is created here.
        applySettings();

        store = new GraveStore(this, StorageFactory.baue(
                this, config().yaml().getConfigurationSection("storage")));
        markers = new GraveMarkers(this);
        // Number of graves still standing; used only in the startup log line.
        int remaining = store.loadAll();

        getServer().getPluginManager().registerEvents(new GraveListener(this), this);
        getServer().getPluginManager().registerEvents(new MenuListener(this), this);

        PluginCommand command = getCommand("graves");
        if (command == null) {
            throw new IllegalStateException("Command /graves is missing from plugin.yml.");
        }
        GravesCommand handler = new GravesCommand(this);
        command.setExecutor(handler);
        command.setTabCompleter(handler);

        // Placeholders only if PlaceholderAPI is actually installed - without it,
        // the expansion class is never touched
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            if (GravesPlaceholders.register(this)) {
                getLogger().info("PlaceholderAPI hooked: %skgraves_...% is available.");
            } else {
                getLogger().warning("PlaceholderAPI is installed but refused the expansion.");
            }
        }

        // Started last, so the first tick already finds store and markers set.
        startTicker();

        getLogger().info("Graves ready - " + remaining + " still standing, "
                + defaultLimit + " per player, " + defaultMinutes + " minute(s)"
                + (Scheduler.folia() ? " (Folia)" : "") + ".");
    }

    @Override
    protected void stop() {
        // Ticker goes first, so no tick expires or refreshes graves during teardown.
        if (ticker != null) {
            ticker.cancel();
            ticker = null;
        }
        // Close all open grave menus before shutting down
        Menus.closeAll(this, GravesMenu.class::isInstance);
        if (markers != null) markers.despawnAll();
        // Pending paced drops are released before the plugin goes down
        if (drops != null) drops.flush();
        if (store != null) store.shutdown();
    }

    /** Re-read config/menu and restart the ticker. Markers stay where they are. */
    void reload() {
        reloadConfigFile();
        menuFile.load(true);
        applySettings();
        // Open grave menus are closed so none keeps showing the previous layout.
        Menus.closeAll(this, GravesMenu.class::isInstance);
        // Picks up a changed refresh-seconds; startTicker cancels the old timer first.
        startTicker();
    }

    private void applySettings() {
        YamlConfiguration config = config().yaml();

        enabled = config.getBoolean("enabled", true);

        // Filled locally and swapped in whole, so readers on other threads never see a half-built
        // set. Lowercased to match the lookup in blockedWorld.
        Set<String> worlds = new HashSet<>();
        for (String world : config.getStringList("blocked-worlds")) {
            worlds.add(world.toLowerCase(Locale.ROOT));
        }
        blockedWorlds = worlds;

        // Limit is at least 1, minutes at least 0.
        defaultLimit = Math.max(1, config.getInt("grave.limit", 3));
        defaultMinutes = Math.max(0, config.getInt("grave.minutes", 30));
        String onExpire = config.getString("grave.on-expire", "drop");
        // Only "vanish" (any case) turns dropping off. Any other value, including a typo, drops.
        dropOnExpire = !"vanish".equalsIgnoreCase(onExpire);

        searchUp = Math.max(0, config.getInt("grave.search-up", 5));
        blockMaterial = block(config.getString("grave.material", "PLAYER_HEAD"),
                config.getString("grave.fallback-material", "CHEST"));

        hologramEnabled = config.getBoolean("hologram.enabled", true);
        hologramHeight = config.getDouble("hologram.height", 1.2);
        hologramLines = List.copyOf(config.getStringList("hologram.lines"));
        // Seconds to ticks at 20 per second: 1.5 gives 30 ticks, 0.01 rounds to 0 and is raised to
        // 1. The floor keeps the timer period positive.
        refreshTicks = Math.max(1L, Math.round(config.getDouble("refresh-seconds", 1.0) * 20.0));

        int perTick = Math.max(1, config.getInt("drops-per-tick", 24));
        // The pacer is created once and only re-tuned on reload, so drops already queued stay in
        // it.
        if (drops == null) {
            drops = new PacedDrops(this, perTick);
        } else {
            drops.proTick(perTick);
        }

        // Menu layout - may be null; the menu accessors then fall back to defaults
        menu = menuFile.yaml().getConfigurationSection("menu");

        // Cleared first so items removed from the file disappear after a reload.
        menuItems.clear();
        ConfigurationSection items = menuFile.yaml().getConfigurationSection("items");
        if (items != null) {
            for (String name : items.getKeys(false)) {
                ConfigurationSection section = items.getConfigurationSection(name);
                if (section != null) menuItems.put(name, ItemSpec.from(section, name, getLogger()));
            }
        }
    }

    /**
     * Configured name, then the fallback name, then CHEST. A material is accepted only if it is a
     * block and not air.
     */
    private Material block(String name, String fallback) {
        Material material = name == null ? null : Material.matchMaterial(name.toUpperCase(Locale.ROOT));
        if (material == null || !material.isBlock() || material.isAir()) {
            getLogger().warning("grave.material '" + name + "' is not a block that can be placed - falling back to " + fallback + ".");
            material = fallback == null ? null : Material.matchMaterial(fallback.toUpperCase(Locale.ROOT));
            if (material == null || !material.isBlock() || material.isAir()) material = Material.CHEST;
        }
        return material;
    }

    private void startTicker() {
        // Cancels the previous timer so a reload never leaves two tickers running.
        if (ticker != null) ticker.cancel();
        ticker = Scheduler.timer(this, this::tick, refreshTicks, refreshTicks);
    }

    /** Expires graves whose time is up and refreshes the markers of the rest. */
    private void tick() {
        long now = System.currentTimeMillis();

        // Expired graves go to expire, which finishes later on the location's scheduler. Only the
        // others get their markers refreshed.
        List<Grave> living = new ArrayList<>();
        for (Grave grave : store.all()) {
            if (grave.expired(now)) {
                expire(grave);
            } else {
                living.add(grave);
            }
        }

        markers.refresh(living, now);
    }

    // ------------------------------------------------------------------------------------------
    // Listener-Callbacks
    // ------------------------------------------------------------------------------------------

    /** Takes the death drop and stores it in a new grave. */
    boolean createGrave(Player player, List<ItemStack> items) {
        Location anchor = player.getLocation();
        Block block = markers.spot(anchor, searchUp);
        // No usable spot was found; the caller gets false.
        if (block == null) return false;

        // Limit: keep at most `limit - 1` existing graves so that the
        // new one fits within `limit`. The first entries are expired.
        List<Grave> own = store.of(player.getUniqueId());
        int limit = limitFor(player);
        // Limit 3 with 3 existing: i runs 0..0, one is expired, two remain plus the new one. With
        // 5 existing, i runs 0..2 and three are expired. Below the limit the loop does not run.
        // expire only schedules, so own still lists them here.
        for (int i = 0; i <= own.size() - limit; i++) {
            expire(own.get(i));
        }

        long now = System.currentTimeMillis();
        int minutes = minutesFor(player);
        // Expiry is 0 when minutes is 0 or less. Otherwise minutes in milliseconds, e.g. 30 gives
        // now + 1,800,000. The long literal keeps the product from overflowing int.
        Grave grave = new Grave(
                UUID.randomUUID(),
                player.getUniqueId(), player.getName(),
                block.getWorld().getName(),
                block.getX(), block.getY(), block.getZ(),
                anchor.getYaw(), now,
                minutes <= 0 ? 0L : now + minutes * 60_000L,
                blockMaterial.name(),
                items.toArray(ItemStack[]::new));

        store.add(grave);
        markers.place(grave);

        message(player, "created", Map.of(
                "world", grave.worldName(),
                "x", String.valueOf(grave.x()), "y", String.valueOf(grave.y()), "z", String.valueOf(grave.z()),
                "items", String.valueOf(grave.itemCount()),
                "time", grave.remainingText(now)));
        return true;
    }

    /** Recovery. Goes through claim() - a grave can therefore not be emptied from two sides. */
    void openGrave(Player player, Grave peeked) {
        // Null if the grave was already claimed, by another opener or by expire.
        Grave grave = store.claim(peeked.id());
        if (grave == null) {
            message(player, "already-gone");
            return;
        }
        markers.clear(grave);

        List<ItemStack> left = new ArrayList<>();
        for (ItemStack stack : grave.items()) {
            if (stack == null || stack.getType().isAir()) continue;
            // addItem returns the stacks that did not fit; they are collected for dropping.
            left.addAll(player.getInventory().addItem(stack).values());
        }
        // Whatever does not fit goes to the ground, paced
        if (!left.isEmpty()) drops.drop(player.getLocation(), left);

        // rest counts leftover stacks, not single items.
        message(player, left.isEmpty() ? "opened" : "opened-partly", Map.of(
                "player", grave.ownerName(),
                "items", String.valueOf(grave.itemCount()),
                "rest", String.valueOf(left.size())));
    }

    /** Removes a grave at its location and, if configured, drops its contents there. */
    void expire(Grave grave) {
        Location spot = grave.location();
        // Checked before the id is marked, so a grave without a location never stays stuck in
        // expiring.
        if (spot == null) return;

        // Protection against triggering twice while the task is still pending
        if (!expiring.add(grave.id())) return;
        // Runs on the scheduler that owns the grave's location, as Folia requires.
        Scheduler.atLocation(this, spot, () -> {
            try {
                // claim is the point of truth to avoid a double deposit with openGrave
                Grave expired = store.claim(grave.id());
                if (expired == null) return;
                markers.clear(expired);
                if (dropOnExpire) dropHere(spot, expired);

                Player owner = Bukkit.getPlayer(expired.owner());
                if (owner != null) {
                    // Sent through the owner's own scheduler, since the player may be in another
                    // region than the grave. Offline owners get no message.
                    Scheduler.atEntity(this, owner, () -> message(owner,
                            dropOnExpire ? "expired-dropped" : "expired-gone",
                            Map.of("world", expired.worldName(),
                                    "x", String.valueOf(expired.x()), "y", String.valueOf(expired.y()),
                                    "z", String.valueOf(expired.z()))));
                }
            } finally {
                expiring.remove(grave.id());
            }
        });
    }

    private static void dropHere(Location spot, Grave grave) {
        World world = spot.getWorld();
        if (world == null) return;
        // Make sure the chunk is loaded before dropping items into it
        world.getChunkAt(spot.getBlockX() >> 4, spot.getBlockZ() >> 4);
        for (ItemStack stack : grave.items()) {
            if (stack == null || stack.getType().isAir()) continue;
            world.dropItemNaturally(spot, stack);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Limits and access
    // ------------------------------------------------------------------------------------------

    /** Highest rank = highest limit. Rank permissions never lower a value. */
    int limitFor(Player player) {
        return rankValue(player, "graves", defaultLimit, 1);
    }

    int minutesFor(Player player) {
        return rankValue(player, "minutes", defaultMinutes, 0);
    }

    /**
     * Highest value among matching ranks, never below base; floor is applied last. Base 3 with
     * ranks vip 5 and mvp 4, player holding both: 5. A rank without this key keeps the current
     * value. Ranks are read from the config on every call.
     */
    private int rankValue(Player player, String key, int base, int floor) {
        int value = base;
        ConfigurationSection ranks = config().yaml().getConfigurationSection("ranks");
        if (ranks != null) {
            for (String rank : ranks.getKeys(false)) {
                if (player.hasPermission("skgraves.rank." + rank)) {
                    value = Math.max(value, ranks.getInt(rank + "." + key, value));
                }
            }
        }
        return Math.max(floor, value);
    }

    boolean enabled() {
        return enabled;
    }

    boolean blockedWorld(String world) {
        return blockedWorlds.contains(world.toLowerCase(Locale.ROOT));
    }

    GraveStore graves() {
        return store;
    }

    boolean hologramEnabled() {
        return hologramEnabled;
    }

    double hologramHeight() {
        return hologramHeight;
    }

    List<String> hologramLines() {
        return hologramLines;
    }

    String menuTitle() {
        return menu == null ? "Graves" : menu.getString("title", "Graves");
    }

    int menuRows() {
        // Clamped to 1..6 rows; without a menu section it is 3.
        return menu == null ? 3 : Math.min(6, Math.max(1, menu.getInt("rows", 3)));
    }

    int menuFirstSlot() {
        return menu == null ? 10 : Math.max(0, menu.getInt("first-slot", 10));
    }

    ItemSpec menuItem(String key) {
        return menuItems.get(key);
    }

    /** Permission check; without the permission the sender gets a message. */
    boolean allowed(CommandSender sender, String permission) {
        if (sender.hasPermission(permission)) return true;
        message(sender, "no-permission");
        return false;
    }
}
