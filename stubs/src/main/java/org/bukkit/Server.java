/* Stand-in for the Minecraft server with the Bukkit/Paper API (not the real server): one flat world, players,
   plugins loaded from plugin.yml, their commands and permissions, and a scheduler that runs when tick() is called. */
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {

    private final File pluginsFolder;
    private final Logger logger = Logger.getAnonymousLogger();
    /** Log lines and console messages, as printed. */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(logger);
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message.replaceAll("\u00a7.", ""));
        }

        @Override
        public boolean hasPermission(String node) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /** A server whose plugins keep their data in folder/plugins/NAME. */
    public Server(File folder) {
        pluginsFolder = new File(folder, "plugins");
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + record.getMessage()
                        + (record.getThrown() == null ? "" : " - " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.setServer(this);
    }

    private void print(String line) {
        log.add(line);
        System.out.println(line);
    }

    /** Loads PlaceholderAPI, every plugin.yml on the class path and the given jars, then enables them in that order. */
    public void start(List<File> jars) throws IOException {
        ClassLoader own = Server.class.getClassLoader();
        load(Map.of("name", "PlaceholderAPI", "version", "1.0", "main", PlaceholderAPIPlugin.class.getName()), own);
        for (URL yml : Collections.list(own.getResources("plugin.yml"))) {
            load(yml, own);
        }
        for (File jar : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, own);
            URL yml = loader.findResource("plugin.yml");
            if (yml == null) {
                throw new IOException(jar + " holds no plugin.yml");
            }
            load(yml, loader);
        }
        pluginManager.getPlugins().forEach(pluginManager::enablePlugin);
    }

    private void load(URL yml, ClassLoader loader) throws IOException {
        try (InputStream in = yml.openStream()) {
            load((Map<?, ?>) new Yaml().load(in), loader);
        }
    }

    private void load(Map<?, ?> yml, ClassLoader loader) {
        PluginDescriptionFile description = new PluginDescriptionFile(yml);
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            logger.log(Level.SEVERE, "Could not load " + description.getName(), e);
            return;
        }
        plugin.init(this, description, new File(pluginsFolder, description.getName()), loader);
        pluginManager.addPlugin(plugin);
        // Only the command names are read, so a permission or usage line that a command has in
        // plugin.yml is ignored here, unlike Bukkit, which checks that permission before running
        // the command.
        description.section("commands").keySet().forEach(name -> commands.put(
                String.valueOf(name).toLowerCase(Locale.ROOT), new PluginCommand(String.valueOf(name), plugin)));
        description.section("permissions").forEach((node, entry) -> permissionDefaults.put(String.valueOf(node),
                entry instanceof Map<?, ?> map ? String.valueOf(map.get("default")) : "op"));
    }

    /** Disables the plugins, last enabled first. */
    public void stop() {
        List<JavaPlugin> plugins = pluginManager.getPlugins();
        Collections.reverse(plugins);
        plugins.forEach(pluginManager::disablePlugin);
    }

    /** Whether a player who is no op has the node by default, as its plugin.yml says; nodes nobody defines are for ops. */
    public boolean permissionDefault(String node) {
        // Only true, not op and !op grant a node to non-ops here; Bukkit also accepts spellings
        // such as notop and !operator.
        return List.of("true", "not op", "!op").contains(permissionDefaults.getOrDefault(node, "op").toLowerCase(Locale.ROOT));
    }

    public Logger getLogger() {
        return logger;
    }

    public List<String> getLog() {
        return log;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayer(UUID id) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public Player getPlayer(String name) {
        Player player = players.get(name);
        // Throws when no player of exactly that name is online, unlike Bukkit, which returns null
        // and also matches the start of a name, ignoring case.
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** A new player at the spawn, 0.5 64 0.5, standing on the stone. */
    public Player join(String name) {
        Player player = new Player(name, new Location(world, 0.5, 64, 0.5));
        players.put(name, player);
        return player;
    }

    /** The inventory becomes the drop list; what is left in it after the event falls to the ground. */
    public void kill(Player player) {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack stack : player.getInventory().getContents()) {
            if (stack != null) {
                drops.add(stack);
            }
        }
        player.getInventory().clear();
        pluginManager.callEvent(new PlayerDeathEvent(player, drops, false));
        drops.forEach(stack -> world.dropItemNaturally(player.getLocation(), stack));
    }

    /** A right-click on a block; air cannot be clicked. */
    public void use(Player player, Block block) {
        if (!block.getType().isAir()) {
            pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block));
        }
    }

    /** A click on a raw slot of the open view; unless cancelled, the stack there is taken into the player's inventory. */
    public void click(Player player, int rawSlot) {
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), rawSlot);
        pluginManager.callEvent(event);
        Inventory clicked = event.getClickedInventory();
        ItemStack stack = clicked.getItem(event.getSlot());
        if (!event.isCancelled() && stack != null && clicked != player.getInventory()) {
            clicked.setItem(event.getSlot(), null);
            player.getInventory().addItem(stack);
        }
    }

    /** Runs "name args..." through the plugin command of that name; false for an unknown command. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || !command.getPlugin().isEnabled() || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        try {
            if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
                // Always the command name here; Bukkit sends the usage text from plugin.yml, which
                // by default is /<command> with the typed label put in.
                sender.sendMessage("/" + command.getName());
            }
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing " + line, e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /** The completions for the last word of "name args..."; a trailing space starts a new, empty word. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        // An empty list here when the command has no completer, where Bukkit falls back to the
        // names of online players.
        if (words.length < 2 || command == null || command.getTabCompleter() == null) {
            return List.of();
        }
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }
}
