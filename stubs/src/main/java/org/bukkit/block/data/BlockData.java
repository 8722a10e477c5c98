// Stand-in for Paper's API, which no registry here serves: see README.md.
package org.bukkit.block.data;

import org.bukkit.block.BlockState;

public class BlockData {

    public BlockState createBlockState() {
        return new BlockState();
    }
}
