package vacuum.flatgrass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedList;

import org.bukkit.WorldCreator;

public class FileManager 
{
	/**
	 * Marks the end of a world name in worlds.txt. The name's characters come before it and the
	 * block/height byte pairs follow it.
	 */
	private static final char END_WORLD_NAME = '/';
	/**
	 * Ends one world's record. Each record is the name, '/', then (block, height) byte pairs, then
	 * '\n'. A block byte equal to '\n' is written twice, so it is not taken for the end.
	 */
	private static final char END_CONFIG = '\n';
	
	private File dataDir;
	private File worldList;
	
	public FileManager(File dir)
	{
		this.dataDir = dir;
		dataDir.mkdirs();
		
		// One shared file holds every world's record, one after another.
		this.worldList = new File(dataDir.toString() + File.separatorChar + "worlds.txt");
		if(!worldList.exists())
			try 
			{
				worldList.createNewFile();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
	}
	
	/**
	 * Reads worlds.txt from start to end and builds a WorldCreator for each complete record. A
	 * record with no closing '\n' is parsed but never returned.
	 */
	public WorldCreator[] loadWorlds() throws IOException
	{
		PushbackInputStream fis = new PushbackInputStream(new FileInputStream(worldList));
		LinkedList<WorldCreator> worlds = new LinkedList<WorldCreator>();

		ArrayList<Byte> heights = null;
		ArrayList<Byte> blocks = null;

		String s = "";
		byte item;
		int i;
		boolean isName = true; 

		while((i = fis.read()) != -1)
		{
			if(isName)
			{
				// Only the first '/' ends the name. Any bytes after it are read as data until '\n'
				// is found.
				if(END_WORLD_NAME == i)
				{
					isName = false;
					heights = new ArrayList<Byte>();
					blocks = new ArrayList<Byte>();
					System.out.println("[FlatGrass] Loading world generator <"+s+">.");
				}
				else
				{
					s += (char)i;
				}
			}
			else if(END_CONFIG == i && (i = fis.read()) != END_CONFIG)
			{
				// The byte after a single '\n' starts the next record
				if(i != -1)
					fis.unread(i);
				System.out.println("[FlatGrass] Loaded world generator <"+s+">!");
				WorldCreator wc = new WorldCreator(s);
				// The pairs were stored as (block, height). Here they are split into two arrays
				// with matching indexes.
				wc.generator(FlatGrass.getGenerator(convertByteArrayTobyteArray(blocks.toArray(new Byte[0])),
						convertByteArrayTobyteArray(heights.toArray(new Byte[0]))));
				s = "";

				worlds.add(wc);
				// Ready to read another world
				isName = true;
			}
			else
			{
				// Data bytes always come in pairs. This byte is the block and the next one is its
				// height.
				item = (byte)i;
				i = fis.read();
				byte height = (byte)i;
				System.out.println("[FlatGrass] <"+s+"> begin placing "+item + " after " + height);
				heights.add(height);
				blocks.add(item);
			}
		}

		fis.close();

		return worlds.toArray(new WorldCreator[0]);
	}

	private byte[] convertByteArrayTobyteArray(Byte[] array)
	{
		byte[] ret = new byte[array.length];
		for(int i = 0; i < ret.length; i++)
			ret[i] = array[i];
		return ret;
	}

	/**
	 * Removes any earlier record with this name first, so the file holds at most one record per
	 * name. The new record is then appended at the end.
	 */
	public WorldCreator addWorld(String name, byte[] blocks, byte[] heights) throws IOException
	{
		// Remove the old record
		removeWorld(name);

		System.out.println("[FlatGrass] Writing to file.");
		FileOutputStream fos = new FileOutputStream(worldList, true);

		// Name
		for(char c : name.toCharArray())
			fos.write(c);
		fos.write(END_WORLD_NAME);

		// Data
		for(int i = 0; i < heights.length; i++)
		{
			System.out.println("[FlatGraass] Writing "+blocks[i]+" and "+heights[i]);
			fos.write(blocks[i]);
			if(blocks[i] == END_CONFIG)
				fos.write(END_CONFIG);
			fos.write(heights[i]);
		}
		fos.write(END_CONFIG);

		fos.close();
		
		System.out.println("[FlatGrass] Generating world creator.");

		WorldCreator wc = new WorldCreator(name);
		wc.generator(FlatGrass.getGenerator(blocks, heights));

		return wc;
	}

	/**
	 * Returns false without changing the file when no record's name matches, ignoring case.
	 */
	public boolean removeWorld(String name) throws IOException
	{
		System.out.println("[FlatGrass] Attempting to remove world " + name + "...");
		RandomAccessFile raf = new RandomAccessFile(worldList, "rw");
		int i = 0;
		StringBuffer buf = new StringBuffer();
		boolean isName = true;
		long pos = -1;
		
		// Find the world to remove
		while(pos == -1 && (i = raf.read()) != -1)
		{
			if(isName && END_WORLD_NAME == i)
			{
				isName = false;
				System.out.println("Comparing "+buf.toString()+" to "+name);
				// The record start is worked out from the file pointer, which sits just after '/',
				// minus the number of name characters read and the '/' itself.
				if(buf.toString().equalsIgnoreCase(name))
					pos = raf.getFilePointer() - buf.length() - 1;
			}
			else if(END_CONFIG == i && (i = raf.read()) != END_CONFIG)
			{
				isName = true;
				buf = new StringBuffer();
				if(i != -1)
					raf.seek(raf.getFilePointer() - 1);
			}
			else if(isName)
			{
				buf.append((char)i);
			}
			else
				raf.read();
		}
		
		if(pos == -1)
		{
			System.out.println("[FlatGrass] " + name + " is not an existing world.");
			raf.close();
			return false;
		}
		
		System.out.println("[FlatGrass] Removing world " + name);
		
		// Delete the line: skip (block, height) pairs up to the single '\n' that ends it
		while((i = raf.read()) != -1)
			if(END_CONFIG == i && (i = raf.read()) != END_CONFIG)
				break;
			else
				raf.read();
		if(i != -1)
			raf.seek(raf.getFilePointer() - 1);
		buf = new StringBuffer();
		while((i = raf.read()) != -1)
			buf.append((char)i);
		
		raf.setLength(pos);
		raf.seek(pos);
		
		for(char c : buf.toString().toCharArray())
			raf.write(c & 0xff);
		
		raf.close();

		return true;
	}
}
