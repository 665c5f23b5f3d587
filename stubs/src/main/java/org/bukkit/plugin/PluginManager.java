/* Stand-in for the Bukkit API (not the real server): holds the plugins, enables and disables them, dispatches events. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method) {
    }

    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public void addPlugin(JavaPlugin plugin) {
        plugins.add(plugin);
    }

    public List<JavaPlugin> getPlugins() {
        return new ArrayList<>(plugins);
    }

    public Plugin getPlugin(String name) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    /** An error in onEnable disables the plugin again. */
    public void enablePlugin(Plugin plugin) {
        JavaPlugin java = (JavaPlugin) plugin;
        if (java.isEnabled()) {
            return;
        }
        server.getLogger().info("Enabling " + java.getName() + " v" + java.getDescription().getVersion());
        try {
            java.setEnabled(true);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + java.getName(), e);
            disablePlugin(java);
        }
    }

    /** Calls onDisable, then drops the plugin's listeners and tasks. */
    public void disablePlugin(Plugin plugin) {
        JavaPlugin java = (JavaPlugin) plugin;
        if (!java.isEnabled()) {
            return;
        }
        server.getLogger().info("Disabling " + java.getName() + " v" + java.getDescription().getVersion());
        try {
            java.setEnabled(false);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + java.getName(), e);
        }
        handlers.removeIf(handler -> handler.plugin() == plugin);
        server.getScheduler().cancelTasks(plugin);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here, whereas Bukkit also takes the listener class's own
        // non-public ones and refuses to register for a plugin that is not enabled.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    /** Hands the event to every handler whose parameter takes it. */
    public void callEvent(Object event) {
        // Handlers run in the order they were registered, with none of Bukkit's priorities or
        // ignoreCancelled.
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
                        + " to " + handler.plugin().getName(), e instanceof InvocationTargetException t ? t.getCause() : e);
            }
        }
    }
}
