// Stand-in for the Bukkit API: only what FlatGrass and its server need.
package org.bukkit.generator;

import java.util.Random;

import org.bukkit.World;

public abstract class ChunkGenerator {
    /** Returns the chunk's blocks, one byte each, at index (x * 16 + z) * 128 + y. */
    public abstract byte[] generate(World world, Random random, int chunkX, int chunkZ);
}
