// Stand-in for Bukkit's Chunk: the stand-in's flat worlds need no chunk data.
package org.bukkit;

public class Chunk {
}
