package net.beltaza.graves;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plugin in the stand-in server, loaded from its plugin.yml as the host loads it. */
abstract class ServerTest {

    @TempDir
    File dir;
    Server server;

    /** Starts the server (made first if need be) with the plugin from the class path. */
    GravesPlugin start() throws IOException {
        if (server == null) {
            server = new Server(dir);
        }
        server.start(List.of());
        return plugin();
    }

    /**
     * Disables the plugins and builds a new Server over the same folder, so only what the plugin
     * wrote to disk reaches the second start; the new server also begins with an empty log.
     */
    GravesPlugin restart() throws IOException {
        server.stop();
        server = null;
        return start();
    }

    @AfterEach
    void stop() {
        // Null when the test never called start.
        if (server != null) {
            server.stop();
        }
    }

    GravesPlugin plugin() {
        return (GravesPlugin) server.getPluginManager().getPlugin("SKGraves");
    }

    void write(String name, String text) throws IOException {
        File file = new File(dir, "plugins/SKGraves/" + name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    String read(String name) throws IOException {
        return Files.readString(new File(dir, "plugins/SKGraves/" + name).toPath());
    }

    /** Joins (if not online) and dies with the given stacks in the inventory. */
    Player die(String name, ItemStack... items) {
        // An online player of that name is reused, so a second death goes through the same Player
        // object.
        Player player = server.getOnlinePlayers().stream().filter(p -> p.getName().equals(name)).findFirst()
                .orElseGet(() -> server.join(name));
        player.getInventory().addItem(items);
        server.kill(player);
        return player;
    }

    static ItemStack stack(Material material, int amount) {
        return new ItemStack(material, amount);
    }

    Block block(int x, int y, int z) {
        return server.getWorld("world").getBlockAt(x, y, z);
    }

    List<ItemStack> ground() {
        return server.getWorld("world").getEntities().stream()
                .filter(Item.class::isInstance).map(e -> ((Item) e).getItemStack()).toList();
    }

    List<String> holograms() {
        // Each § and the character after it are removed, so §aSteve compares as Steve.
        return server.getWorld("world").getEntities().stream()
                .filter(TextDisplay.class::isInstance).map(e -> ((TextDisplay) e).getText().replaceAll("\u00a7.", "")).toList();
    }

    static String last(Player player) {
        List<String> messages = player.getMessages();
        // An empty string rather than an exception when nothing was sent, so an assertion on it
        // fails with a readable message.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    boolean logged(String text) {
        // Matches part of a line, and sees only the current server's log, since restart makes a
        // new server.
        return server.getLog().stream().anyMatch(line -> line.contains(text));
    }
}
