// Stand-in for Paper's API, which no registry here serves: see README.md.
package io.papermc.paper.math;

public interface Position {

    static BlockPosition block(int x, int y, int z) {
        return new BlockPosition(x, y, z);
    }
}
