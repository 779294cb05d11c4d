package vacuum.flatgrass;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.WorldCreator;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each job through the plug-in as the stand-in server loads it, in a temporary folder. */
public class FlatGrassTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	/**
	 * Kept so restoreOut can put the real stream back; otherwise later tests would keep printing
	 * into this buffer.
	 */
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	private Player player;

	@Before
	public void start() throws Exception
	{
		// Autoflush, so each println reaches the buffer before the command returns.
		System.setOut(new PrintStream(out, true));
		server = new Server(dir.getRoot());
		// Added before any command, so this op also receives broadcasts such as "World custom
		// created.".
		player = server.addPlayer("Player", true);
	}

	@After
	public void restoreOut()
	{
		System.setOut(stdout);
	}

	private String run(CommandSender sender, String line)
	{
		// Cleared first, so the returned text is only what this one dispatch printed.
		out.reset();
		server.dispatchCommand(sender, line);
		return out.toString();
	}

	private String console(String line)
	{
		return run(server.getConsoleSender(), line);
	}

	private Server restart() throws Exception
	{
		// Stopping runs the old plug-in's onDisable; the new server shares the folder, so it reads
		// the same plugins/FlatGrass/worlds.txt.
		server.stop();
		return new Server(dir.getRoot());
	}

	@Test
	public void enableCreatesWorldsFileAndBringsEachStoredWorldBack() throws Exception
	{
		assertTrue(new File(dir.getRoot(), "plugins/FlatGrass/worlds.txt").isFile());
		console("customFlatmap low 10 3 1 10");
		run(player, "createFG high");
		Server again = restart();
		// Layers (10 up to 3) and (1 up to 10) make the top block y=9, so the server puts the
		// spawn at 10.
		assertEquals(10, again.getWorld("low").getSpawnLocation().getY());
		assertEquals(64, again.getWorld("high").getSpawnLocation().getY());
	}

	@Test
	public void createFgMakesDefaultWorldAndSendsPlayerThere()
	{
		assertTrue(run(player, "createFG flat").contains("[to Player] teleported to flat (0, 64, 0)"));
		// Index 0 is column x=0, z=0 at y=0, the bottom block of a default world.
		assertEquals(7, server.getWorld("flat").getGenerator().generate(null, null, 0, 0)[0]);
	}

	@Test
	public void createFgRefusals()
	{
		assertTrue(console("createFG x").contains("Please use this command in-game"));
		assertTrue(run(player, "createFG").contains("[FlatGrass] Please give a map name."));
		assertTrue(run(server.addPlayer("Guest", false), "createFG x").contains("[to Guest] /createFG <worldName>"));
		assertNull(server.getWorld("x"));
	}

	@Test
	public void customFlatmapMakesWorldAndBroadcastsIt()
	{
		assertTrue(console("customFlatmap custom 1 60 2 64").contains("[to Player] World custom created."));
		assertEquals(64, server.getWorld("custom").getSpawnLocation().getY());
	}

	@Test
	public void customFlatmapRefusals()
	{
		String said = console("customFlatmap x 7");
		int usage = said.indexOf("[to CONSOLE] /customFlatmap <worldName> <itemID1>");
		// The reason line must come before the usage text, which the server prints when the
		// executor returns false.
		assertTrue(usage > said.indexOf("Must have an odd number of arguments."));
		// The same arguments succeed from the console (see "kept" below), so this refusal comes
		// from the sender being a player.
		assertTrue(run(player, "customFlatmap y 1 60").contains("[to Player] /customFlatmap <worldName>"));
		assertNull(server.getWorld("x"));
		assertNull(server.getWorld("y"));
	}

	@Test
	public void removeFlatmapUnloadsWorldForGood() throws Exception
	{
		console("customFlatmap gone 10 10");
		console("customFlatmap kept 1 60");
		// Upper case still matches, since world lookups ignore case.
		console("removeFlatmap GONE");
		assertNull(server.getWorld("gone"));
		Server again = restart();
		assertNull(again.getWorld("gone"));
		assertNotNull(again.getWorld("kept"));
	}

	@Test
	public void removeFlatmapRefusals()
	{
		assertTrue(run(player, "removeFlatmap x").contains("[to Player] Please use the console for this command"));
		assertTrue(console("removeFlatmap").contains("[to CONSOLE] /removeFlatmap <worldName>"));
		assertTrue(console("removeFlatmap nowhere").contains("[FlatGrass] nowhere is not an existing world."));
	}

	@Test
	public void generatorFillsEachColumnWithFirstLayerAboveY()
	{
		console("customFlatmap layered 7 1 3 4 2 3 5 6");
		byte[] chunk = server.getWorld("layered").getGenerator().generate(null, null, 0, 0);
		byte[] column = {7, 3, 3, 3, 5, 5};
		for(int xz = 0; xz < 256; xz++)
			for(int y = 0; y < 128; y++)
				assertEquals(y < 6 ? column[y] : 0, chunk[xz * 128 + y]);
	}

	@Test
	public void disableClearsExecutors()
	{
		server.stop();
		assertTrue(out.toString().contains("FlatGrass by FalseVacuum disabled"));
		for(String command : new String[] {"createFG", "customFlatmap", "removeFlatmap"})
			assertTrue(console(command + " x").contains("Unknown command"));
	}

	@Test
	public void fileManagerKeepsOneWholeRecordPerWorld() throws IOException
	{
		FileManager fm = new FileManager(dir.newFolder("fm"));
		File worlds = new File(dir.getRoot(), "fm/worlds.txt");
		for(String name : new String[] {"alpha", "beta", "gamma"})
			fm.addWorld(name, new byte[] {1}, new byte[] {60});
		assertTrue(fm.removeWorld("BETA"));
		// Each record is the name, '/', the ID bytes, the height bytes and a newline; height 60 is
		// written as '<'.
		assertEquals("alpha/\1<\ngamma/\1<\n", read(worlds));
		assertTrue(fm.removeWorld("gamma"));
		assertEquals("alpha/\1<\n", read(worlds));
		fm.addWorld("beta", new byte[] {1}, new byte[] {60});
		fm.addWorld("alpha", new byte[] {2}, new byte[] {61});
		assertFalse(fm.removeWorld("delta"));
		// Adding alpha again drops its old record and appends the new one after beta.
		assertEquals("beta/\1<\nalpha/\2=\n", read(worlds));
		WorldCreator[] loaded = fm.loadWorlds();
		assertEquals(2, loaded.length);
		// Worlds load in the order their records appear in the file.
		assertEquals("beta", loaded[0].name());
		assertEquals("alpha", loaded[1].name());
	}

	private static String read(File file) throws IOException
	{
		// ISO-8859-1 turns each byte into exactly one char, so the raw bytes compare exactly.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
	}
}
