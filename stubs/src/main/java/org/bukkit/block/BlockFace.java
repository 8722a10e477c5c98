// Stand-in for Paper's API, which no registry here serves: see README.md.
package org.bukkit.block;

public enum BlockFace {
    NORTH,
    EAST,
    SOUTH,
    WEST;

    public BlockFace getOppositeFace() {
        return values()[(ordinal() + 2) % 4];
    }
}
