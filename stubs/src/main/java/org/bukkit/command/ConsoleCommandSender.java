// Stand-in for the Bukkit API: only what FlatGrass and its server need.
package org.bukkit.command;

/** The server's console: it has every permission. */
public class ConsoleCommandSender extends CommandSender {
    public ConsoleCommandSender() {
        super("CONSOLE", true);
    }
}
