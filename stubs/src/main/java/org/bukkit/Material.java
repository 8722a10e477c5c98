// Stand-in for Paper's API, which no registry here serves: see README.md.
package org.bukkit;

import java.util.function.Consumer;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.WallSign;

public enum Material {
    STONE,
    OAK_WALL_SIGN;

    public BlockData createBlockData(Consumer<? super BlockData> consumer) {
        BlockData data = this == OAK_WALL_SIGN ? new WallSign() : new BlockData();
        if (consumer != null) {
            consumer.accept(data);
        }
        return data;
    }
}
