// Stand-in for Paper's API, which no registry here serves: see README.md.
package io.papermc.paper.math;

public record BlockPosition(int blockX, int blockY, int blockZ) implements Position {
}
