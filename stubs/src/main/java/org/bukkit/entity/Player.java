// Stand-in for the Bukkit API: only what FlatGrass and its server need.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    public Player(String name, boolean op) {
        super(name, op);
    }

    /**
     * It only prints the target; Bukkit moves the player.
     */
    public void teleport(Location location) {
        sendMessage("teleported to " + location);
    }
}
