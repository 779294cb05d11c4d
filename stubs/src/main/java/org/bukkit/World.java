// Stand-in for the Bukkit API: only what FlatGrass and its server need.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class World {
    private final String name;
    private final ChunkGenerator generator;
    private Location spawn;

    World(String name, ChunkGenerator generator) {
        this.name = name;
        this.generator = generator;
    }

    public String getName() {
        return name;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public Location getSpawnLocation() {
        return spawn;
    }

    /**
     * Package-private and void here, unlike Bukkit's public boolean setSpawnLocation.
     */
    void setSpawnLocation(int x, int y, int z) {
        spawn = new Location(this, x, y, z);
    }
}
