// Stand-in for Bukkit's World: a flat world of one environment.
package org.bukkit;

import java.util.concurrent.CompletableFuture;

import org.bukkit.block.Block;

public class World {

    public enum Environment {
        NORMAL, NETHER, THE_END
    }

    private final String name;
    private final Environment environment;

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public int getMinHeight() {
        return environment == Environment.NORMAL ? -64 : 0;
    }

    public int getMaxHeight() {
        return environment == Environment.NORMAL ? 320 : 256;
    }

    /** The overworld is dirt under grass at 63, the nether has a floor up to 31 and a roof from 120 to 127, the end is end stone up to 59. */
    public Block getBlockAt(int x, int y, int z) {
        Material type = switch (environment) {
            case NORMAL -> y >= -64 && y < 63 ? Material.DIRT : y == 63 ? Material.GRASS_BLOCK : Material.AIR;
            case NETHER -> y >= 0 && y < 32 || y >= 120 && y < 128 ? Material.NETHERRACK : Material.AIR;
            case THE_END -> y >= 0 && y < 60 ? Material.END_STONE : Material.AIR;
        };
        return new Block(this, x, y, z, type);
    }

    public int getHighestBlockYAt(int x, int z) {
        return switch (environment) {
            case NORMAL -> 63;
            case NETHER -> 127;
            case THE_END -> 59;
        };
    }

    public CompletableFuture<Chunk> getChunkAtAsync(Location location) {
        return CompletableFuture.completedFuture(new Chunk());
    }
}
