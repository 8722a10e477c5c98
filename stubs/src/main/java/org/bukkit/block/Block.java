// Stand-in for Paper's API, which no registry here serves: see README.md.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/** The world is plain: every real block is stone. */
public final class Block {

    public BlockData getBlockData() {
        return Material.STONE.createBlockData(null);
    }
}
