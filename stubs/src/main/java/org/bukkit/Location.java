// Stand-in for Paper's API, which no registry here serves: see README.md.
package org.bukkit;

import org.bukkit.block.Block;

/** A position in the one plain world; add changes it in place, as Paper's does. */
public final class Location {

    private double x;
    private double y;
    private double z;

    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Location toBlockLocation() {
        return new Location(getBlockX(), getBlockY(), getBlockZ());
    }

    @Override
    public Location clone() {
        return new Location(x, y, z);
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    /**
     * Ignores the position, unlike Paper: every block here is stone.
     */
    public Block getBlock() {
        return new Block();
    }
}
