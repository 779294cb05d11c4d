// Stand-in for the Bukkit API: only what FlatGrass and its server need.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
