// Stand-in for Paper's API, which no registry here serves: see README.md.
package org.bukkit.block.sign;

import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.DyeColor;

public final class SignSide {

    private final Component[] lines = new Component[4];
    private DyeColor color = DyeColor.BLACK;
    private boolean glowingText;

    public SignSide() {
        Arrays.fill(lines, Component.empty());
    }

    public void setColor(DyeColor color) {
        this.color = color;
    }

    public void setGlowingText(boolean glowingText) {
        this.glowingText = glowingText;
    }

    public void line(int index, Component line) {
        lines[index] = line;
    }

    public List<Component> lines() {
        return List.of(lines);
    }
}
