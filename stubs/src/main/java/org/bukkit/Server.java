// Stand-in for the Bukkit server: it loads the plug-in named by plugin.yml, hands it typed
// commands, keeps its worlds and asks their generators for a chunk. Run it with `mvn -q exec:java`.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final File folder;
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<CommandSender> senders = new ArrayList<>(List.of(console));
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final JavaPlugin plugin;

    /** Starts in the given folder: reads plugin.yml from the class path, creates the plug-in and enables it. */
    public Server(File folder) throws Exception {
        this.folder = folder;
        PluginDescriptionFile description = new PluginDescriptionFile(Server.class.getResourceAsStream("/plugin.yml"));
        description.getCommands().forEach((name, entry) ->
                commands.put(name.toLowerCase(), new PluginCommand(String.valueOf(entry.get("usage")))));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.initialize(this, description);
        plugin.onEnable();
    }

    /** A player in game, named and op or not, who now gets broadcasts. */
    public Player addPlayer(String name, boolean op) {
        Player player = new Player(name, op);
        senders.add(player);
        return player;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public File getWorldContainer() {
        return folder;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public World getWorld(String name) {
        return worlds.get(name.toLowerCase());
    }

    /** Returns the loaded world of that name, else makes it and sets its spawn above chunk (0, 0)'s column x=0, z=0. */
    public World createWorld(WorldCreator creator) {
        World world = getWorld(creator.name());
        if (world != null)
            return world;
        world = new World(creator.name(), creator.generator());
        // The spawn here is just above the top non-air block of column x=0, z=0; a column filled
        // to y=63 gives 64. Bukkit asks the generator instead.
        byte[] chunk = world.getGenerator().generate(world, new Random(), 0, 0);
        int y = 127;
        while (y >= 0 && chunk[y] == 0)
            y--;
        world.setSpawnLocation(0, y + 1, 0);
        worlds.put(creator.name().toLowerCase(), world);
        System.out.println("[Server] Loaded world " + world.getName() + ", spawn " + world.getSpawnLocation());
        return world;
    }

    /**
     * The save flag is ignored and nothing is written, unlike Bukkit, which saves the world when
     * it is true.
     */
    public boolean unloadWorld(String name, boolean save) {
        boolean unloaded = worlds.remove(name.toLowerCase()) != null;
        System.out.println("[Server] " + (unloaded ? "Unloaded world " : "No world to unload: ") + name);
        return unloaded;
    }

    /** Sends the message to each sender present that has the permission, and returns how many. */
    public int broadcast(String message, String permission) {
        int count = 0;
        for (CommandSender sender : senders)
            if (sender.hasPermission(permission)) {
                sender.sendMessage(message);
                count++;
            }
        return count;
    }

    /** Hands a typed line (no leading '/') to its command's executor, as the sender. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        CommandExecutor executor = command == null ? null : command.getExecutor();
        if (executor == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        try {
            if (!executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)))
                sender.sendMessage(command.getUsage().replace("<command>", words[0]));
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            sender.sendMessage("An internal error occurred while performing this command");
            return false;
        }
    }

    public void stop() {
        plugin.onDisable();
    }

    /** Lines that begin with '/' are typed in game by Player, an op; others at the console; "stop" or the end ends it. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        Player player = server.addPlayer("Player", true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop"))
            server.dispatchCommand(line.startsWith("/") ? player : server.getConsoleSender(), line.replaceFirst("^/", ""));
        server.stop();
    }
}
