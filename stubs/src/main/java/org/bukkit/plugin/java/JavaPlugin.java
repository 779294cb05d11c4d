// Stand-in for the Bukkit API: only what FlatGrass and its server need.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
    private Server server;
    private PluginDescriptionFile description;

    /** Called by the server once it has created the plug-in. */
    public final void initialize(Server server, PluginDescriptionFile description) {
        this.server = server;
        this.description = description;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public String getName() {
        return description.getName();
    }

    /** plugins/<name> under the folder that the server runs in. */
    public File getDataFolder() {
        return new File(server.getWorldContainer(), "plugins" + File.separator + getName());
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }
}
