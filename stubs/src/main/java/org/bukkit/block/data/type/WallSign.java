// Stand-in for Paper's API, which no registry here serves: see README.md.
package org.bukkit.block.data.type;

import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;

public final class WallSign extends BlockData {

    private BlockFace facing = BlockFace.NORTH;

    public void setFacing(BlockFace facing) {
        this.facing = facing;
    }

    @Override
    public Sign createBlockState() {
        return new Sign();
    }
}
