/* Stand-in for the Bukkit API (not the real server): runs a command. */
package org.bukkit.command;

public interface CommandExecutor {

    /** False shows the command's usage. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
