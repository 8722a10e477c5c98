// Stand-in for Paper's API, which no registry here serves: see README.md.
package io.papermc.paper.event.packet;

import io.papermc.paper.math.BlockPosition;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/** The lines a client sent back from a sign editor, whether or not a real sign stands there. */
public final class UncheckedSignChangeEvent extends PlayerEvent {

    private final BlockPosition editedBlockPosition;
    private final List<Component> lines;
    private boolean cancelled;

    public UncheckedSignChangeEvent(Player player, BlockPosition editedBlockPosition, List<Component> lines) {
        super(player);
        this.editedBlockPosition = editedBlockPosition;
        this.lines = List.copyOf(lines);
    }

    public BlockPosition getEditedBlockPosition() {
        return editedBlockPosition;
    }

    public List<Component> lines() {
        return lines;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
