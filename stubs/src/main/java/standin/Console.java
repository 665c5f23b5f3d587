/* Stand-in server console (not the real server): starts the stand-in server with the plugin jars given as
   arguments, runs the lines of standard input one by one (one tick after each) and stops at "stop" or the end. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        List<File> jars = new ArrayList<>();
        for (String arg : args) {
            jars.add(new File(arg));
        }
        Server server = new Server(new File("."));
        server.start(jars);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                run(server, line.stripLeading());
            } catch (RuntimeException e) {
                System.out.println("[console] " + e);
            }
            server.tick(1);
        }
        server.stop();
    }

    private static void run(Server server, String line) throws InterruptedException {
        String[] w = line.trim().split(" +");
        World world = server.getWorld("world");
        switch (w[0]) {
            case "join" -> server.join(w[1]);
            case "tp" -> server.getPlayer(w[1]).teleport(new Location(world, number(w[2]), number(w[3]), number(w[4]),
                    w.length > 5 ? (float) number(w[5]) : 0, 0));
            case "give" -> server.getPlayer(w[1]).getInventory().addItem(
                    new ItemStack(material(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "setblock" -> block(world, w, 1).setType(material(w[4]));
            case "perm" -> server.getPlayer(w[1]).grant(w[2]);
            case "kill" -> server.kill(server.getPlayer(w[1]));
            case "use" -> server.use(server.getPlayer(w[1]), block(world, w, 2));
            case "click" -> server.click(server.getPlayer(w[1]), Integer.parseInt(w[2]));
            case "as" -> server.dispatchCommand(server.getPlayer(w[1]), rest(line, 2));
            case "tab" -> System.out.println("[tab] " + server.tabComplete(server.getPlayer(w[1]), rest(line, 2)));
            case "papi" -> System.out.println("[papi] "
                    + PlaceholderAPIPlugin.setPlaceholders(server.getPlayer(w[1]), rest(line, 2)));
            case "wait" -> {
                for (int i = 0; i < Integer.parseInt(w[1]); i++) {
                    server.tick(1);
                    Thread.sleep(50);
                }
            }
            case "look" -> System.out.println("[look] " + block(world, w, 1));
            case "inv" -> System.out.println("[inv " + w[1] + "]" + server.getPlayer(w[1]).getInventory());
            case "entities" -> world.getEntities().forEach(entity -> System.out.println("[entity] " + entity));
            default -> server.dispatchCommand(server.getConsoleSender(), line);
        }
    }

    /** The line after its first n words, trailing spaces kept. */
    private static String rest(String line, int n) {
        return line.split(" +", n + 1)[n];
    }

    private static double number(String text) {
        return Double.parseDouble(text);
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("unknown material " + name);
        }
        return material;
    }

    private static Block block(World world, String[] w, int first) {
        return world.getBlockAt(Integer.parseInt(w[first]), Integer.parseInt(w[first + 1]), Integer.parseInt(w[first + 2]));
    }
}
