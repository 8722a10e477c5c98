// Stand-in for Paper's Player, which no registry here serves: see README.md. It also plays the
// player's client, doing with what the server sends what a vanilla client does.
package org.bukkit.entity;

import io.papermc.paper.event.packet.UncheckedSignChangeEvent;
import io.papermc.paper.math.BlockPosition;
import io.papermc.paper.math.Position;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TranslatableComponent;
import net.kyori.adventure.text.flattener.ComponentFlattener;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.WallSign;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public final class Player {

    private final Server server;
    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    private final boolean silent;
    private final PlainTextComponentSerializer renderer;
    /** What the server has shown the client in place of the world: block data or a sign's state. */
    private final Map<BlockPosition, Object> view = new HashMap<>();
    private SignSide editor;
    private BlockPosition editorPosition;

    /** A silent client never answers a sign editor. */
    public Player(Server server, String name, boolean silent, Map<String, String> translations) {
        this.server = server;
        this.name = name;
        this.silent = silent;
        // A key the client knows becomes its text; any other stays raw, as a vanilla client shows it.
        this.renderer = PlainTextComponentSerializer.builder().flattener(ComponentFlattener.builder()
                .mapper(TextComponent.class, TextComponent::content)
                .mapper(TranslatableComponent.class, key -> translations.getOrDefault(key.key(), key.key()))
                .build()).build();
    }

    public boolean isOnline() {
        return server.getPlayer(uniqueId) == this;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    /**
     * Every player stands at this one fixed spot facing north, unlike Paper.
     */
    public Location getLocation() {
        return new Location(0.5, 64, 0.5);
    }

    public BlockFace getFacing() {
        return BlockFace.NORTH;
    }

    public void sendBlockChange(Location location, BlockData data) {
        show(location, data);
    }

    public void sendBlockUpdate(Location location, BlockState state) {
        show(location, state);
    }

    private void show(Location location, Object shown) {
        view.put(Position.block(location.getBlockX(), location.getBlockY(), location.getBlockZ()), shown);
    }

    /** Opens the editor of the sign the client holds there; where it holds none, nothing opens. */
    public void openVirtualSign(Position block, Side side) {
        if (view.get(block) instanceof Sign sign) {
            editor = sign.getSide(side);
            editorPosition = (BlockPosition) block;
        }
    }

    /** Closes the editor; the client sends its lines back, which the server reads on its next tick. */
    public void closeInventory() {
        if (editor != null && !silent) {
            BlockPosition position = editorPosition;
            List<Component> lines = editor.lines().stream()
                    .<Component>map(line -> Component.text(renderer.serialize(line)))
                    .toList();
            server.getScheduler().runTask(null, () -> server.getPluginManager()
                    .callEvent(new UncheckedSignChangeEvent(this, position, lines)));
        }
        editor = null;
    }

    /** How many of the server's signs the client still sees. */
    public long signsShown() {
        return view.values().stream().filter(shown -> shown instanceof Sign || shown instanceof WallSign).count();
    }
}
