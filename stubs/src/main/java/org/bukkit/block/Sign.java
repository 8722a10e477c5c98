// Stand-in for Paper's API, which no registry here serves: see README.md.
package org.bukkit.block;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public final class Sign extends BlockState {

    private final Map<Side, SignSide> sides = new EnumMap<>(Side.class);

    public SignSide getSide(Side side) {
        return sides.computeIfAbsent(side, unused -> new SignSide());
    }
}
