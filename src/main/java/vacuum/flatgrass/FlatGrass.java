/*
 * Bukkit plugin that builds flat worlds from layer lists and keeps them in the FileManager's world
 * file. On enable it opens that file in the data folder, registers three command handlers, then
 * recreates every stored world. The create and custom commands write a record through addWorld and
 * then create the world; the remove command deletes the record and unloads the world. Every world
 * uses a generator from getGenerator, which reads parallel block and height arrays.
 */
package vacuum.flatgrass;

import java.io.IOException;
import java.util.Random;

import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.java.JavaPlugin;

public class FlatGrass extends JavaPlugin
{

	// Members
	private FileManager fm;

	public void onDisable()
	{
		getCommand("createFG").setExecutor(null);
		getCommand("customFlatmap").setExecutor(null);
		getCommand("removeFlatmap").setExecutor(null);

		System.out.println(this.getName() + " by FalseVacuum disabled");
	}

	public void onEnable()
	{
		System.out.println("[FlatGrass] Creating file handler.");
		fm = new FileManager(getDataFolder());

		System.out.println("[FlatGrass] Registering commands.");
		getCommand("createFG").setExecutor(createFG);
		getCommand("customFlatmap").setExecutor(customFlatmap);
		getCommand("removeFlatmap").setExecutor(new CommandExecutor() 
		{
			public boolean onCommand(CommandSender sender, Command command, String label, String[] args) 
			{
				if(args.length != 1)
					return false;
				if(sender instanceof Player)
				{
					sender.sendMessage("Please use the console for this command");
					return true;
				}

				// Swaps in the loaded world's own name, so that both removeWorld, which matches
				// names case-insensitively, and unloadWorld get that exact name.
				if(getServer().getWorld(args[0]) != null)
					args[0] = getServer().getWorld(args[0]).getName();


				try 
				{
					if(fm.removeWorld(args[0]))
					{
						// Unload the world
						getServer().unloadWorld(args[0], false);
						return true;
					}
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}

				// Returns true even when the name is not stored or the file fails, so Bukkit shows
				// no usage text.
				return true;
			}
		});

		// Initiate all flatgrass maps
		System.out.println("[FlatGrass] Loading worlds.");
		try 
		{
			// loadWorlds reads the whole file before returning, so an IOException while reading
			// means no world is created.
			for(WorldCreator wc : fm.loadWorlds())
			{
				System.out.println("[FlatGrass] Creating new world: " + wc.name());
				getServer().createWorld(wc);
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		System.out.println(this.getFullName() + " by FalseVacuum enabled");
	}

	private String getFullName()
	{
		return "FlatGrass" + getDescription().getVersion();
	}


	CommandExecutor createFG = new CommandExecutor() 
	{
		public boolean onCommand(CommandSender sender, Command command,
				String label, String[] args) 
				{
			if(!(sender instanceof Player))
			{
				System.out.println("Please use this command in-game");
				return true;
			}

			// Reached only by players, so the cast to Player further down relies on
			// this check.
			if(sender.hasPermission("vacuum.createFlatgrassMap") || sender.isOp())
			{	
				if(args.length != 1)
				{
					sender.sendMessage("[FlatGrass] Please give a map name.");
					return true;
				}

				String worldName = args[0];
				sender.sendMessage("[FlatGrass] Creating new map " + worldName + "...");

				WorldCreator wc;

				// Traced through the generator, the default layers are: y=0 gets 7, y=1 gets 1,
				// y=2 to 59 get 3, y=60 to 63 get 2, and y=64 and above get 0.
				try 
				{
					// Default level, only difference is the parameters
					wc = fm.addWorld(worldName, 
							new byte[]{7, 1, 3, 2, 0},
							new byte[]{1, 2, 60, 64, 65});
				} 
				catch (IOException e) 
				{
					sender.sendMessage("[FlatGrass] World creation failed!");
					e.printStackTrace();
					return true;
				}

				World w = getServer().createWorld(wc);

				sender.sendMessage("[FlatGrass] Created map " + worldName + ", sending you there now!");
				((Player) sender).teleport(w.getSpawnLocation());
				return true;
			}
			// Senders without the permission get false, which makes Bukkit print the command's
			// usage.
			return false;
				}
	};

	// <command> <worldName> <itemID1> <heightLessThan1> ... <itemIDN> <heightLessThanN>
	CommandExecutor customFlatmap = new CommandExecutor()
	{
		public boolean onCommand(CommandSender sender, Command command, String label, String[] args) 
		{
			if(sender instanceof ConsoleCommandSender)
			{
				byte[] heights;
				byte[] blocks;
				// The arguments are a name plus (block, height) pairs, so the count must be odd.
				// For example, "w 7 1 3 60" has 5 arguments and gives blocks {7,3} and heights
				// {1,60}.
				if(args.length % 2 == 0)
				{
					System.out.println("[FlatGrass] Must have an odd number of arguments. Perhaps you forgot the name?");
					return false;
				}
				String name = args[0];
				heights = new byte[(args.length -1) / 2];
				blocks = new byte[(args.length -1) / 2];

				for(int i = 0; i < blocks.length; i++)
				{
					System.out.println("[FlatGrass] Adding block " + args[(i*2) + 1] + " below height "+args[(i*2)+2]);
					// Byte.parseByte throws for values outside -128..127. That happens before
					// anything is written.
					blocks[i] = Byte.parseByte(args[(i*2) + 1]);
					heights[i] = Byte.parseByte(args[(i*2)+2]);
				}

				System.out.println("[FlatGrass] Creating world " + name + "...");
				try
				{
					WorldCreator wc = fm.addWorld(name, blocks, heights);
					getServer().createWorld(wc);
				}
				catch(Throwable e)
				{
					System.out.println("[FlatGrass] World creation failed!");
					e.printStackTrace();
					return false;
				}
				System.out.println("[FlatGrass] World " + name + " created. Use your world plugin to go there now!");

				getServer().broadcast("World " + name + " created.", "bukkit.broadcast.admin");

				return true;
			}
			return false;
		}
	};

	static ChunkGenerator getGenerator(final byte[] blocks, final byte[] heights)
	{
		// 128 is the highest height
		// 16x16 chunks
		// Therefore we need 16*16*128 bytes to completely write the data
		return new ChunkGenerator() 
		{		
			@Override
			public byte[] generate(World world, Random rand, int xPos, int zPos) 
			{				
				// Each column is 128 bytes, indexed (x*16+z)*128+y. For example, x=1, z=2, y=3
				// gives 18*128+3 = 2307.
				byte[] worldData = new byte[16*16*128];
				byte item;

				for(int x = 0; x < 16; x++)
				{
					for(int z = 0; z < 16; z++)
						for(int y = 0; y < 128; y ++)
						{
							item = 0;

							for(int i = 0; i < heights.length; i++)
							{
								// The first entry whose height exceeds y wins, so layers must be
								// listed by ascending height. Heights at or below 0 never match,
								// and a y above every height stays 0.
								if(heights[i] > y)
								{
									item = blocks[i];
									break;
								}
							}
							worldData[(x*16+z)*128 + y] = item;
						}
				}
				return worldData;
			}
		};	
	}
}
