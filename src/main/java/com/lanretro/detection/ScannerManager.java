package com.lanretro.detection;

import com.lanretro.Citadel;

import io.papermc.paper.event.packet.UncheckedSignChangeEvent;
import io.papermc.paper.math.BlockPosition;
import io.papermc.paper.math.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.WallSign;
import org.bukkit.block.sign.Side;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Orchestrates the entire detection process.
 *
 * <h2>How detection works</h2>
 * Shortly after a player joins, the server sends them a grid of wall signs
 * five blocks below their position, one sign per page of translation keys
 * configured in {@code clients.yml}, packed four lines per sign on the back
 * side. Each line is a marker followed by a translatable key. The sign
 * editors are then opened in staggered batches so a large list is not sent
 * in one same-tick burst.
 *
 * For each opened sign, the player either:
 * <ul>
 *   <li>sends the sign's lines back, handled in
 *   {@link #onUncheckedSignChange(UncheckedSignChangeEvent)}: a line whose
 *   key no longer appears raw was translated, so the page's client is
 *   detected;</li>
 *   <li>sends nothing, in which case the scan is swept after a timeout.</li>
 * </ul>
 *
 * All block changes and UI stuff are packet-only, nothing that we do here actually interact with any of the server's blocks.
 */
public final class ScannerManager implements Listener {

    /**
     * Set once in onEnable; the event handlers and reloadAll rely on both fields being non-null
     * from then on.
     */
    private final Citadel plugin;
    private final TranslationChecker checker;

    /**
     * Volatile so that a reload swaps clients and pages as a unit reference. scan reads pages once
     * into a local to work on a consistent snapshot.
     */
    private volatile List<ClientEntry> clients = List.of();
    private volatile List<TranslationChecker.ClientPage> pages = List.of();

    private final Map<UUID, ScanSession> sessions = new ConcurrentHashMap<>();

    public ScannerManager(Citadel plugin, TranslationChecker checker) {
        this.plugin = plugin;
        this.checker = checker;
    }

    public void setClients(List<ClientEntry> newClients) {
        this.clients = List.copyOf(newClients);
        this.pages = checker.buildPages(this.clients);
    }

    public List<ClientEntry> getClients() {
        return clients;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Read on every join, so toggling this setting takes effect after a config reload without
        // touching running scans.
        if (!plugin.getConfig().getBoolean("detection.enabled", true)) {
            return;
        }
        Player player = event.getPlayer();
        Bukkit.getScheduler().runTaskLater(plugin, () -> scan(player), delayTicks());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        cleanup(event.getPlayer());
    }

    /** Starts a burst scan for a single player, replacing any scan already running for them. */
    public void scan(Player player) {
        if (player == null || !player.isOnline()) {
            return;
        }
        List<TranslationChecker.ClientPage> pages = this.pages;
        if (pages.isEmpty()) {
            debug("Ignoring scan request for " + player.getName() + ": no translation keys configured.");
            return;
        }

        // Ends any earlier session first. Its scheduled openPage and sweep tasks then see a
        // different session and do nothing.
        cleanup(player);
        ScanSession session = new ScanSession(pages);
        UUID uuid = player.getUniqueId();
        sessions.put(uuid, session);

        // Square grid centred under the player. With 10 pages, side is 4 and the offsets col - 2
        // run from -2 to 1, in 4 rows.
        int side = (int) Math.ceil(Math.sqrt(pages.size()));
        Location origin = player.getLocation().toBlockLocation();
        for (int i = 0; i < pages.size(); i++) {
            int col = i % side;
            int row = i / side;
            Location signPos = origin.clone().add(col - side / 2, -5, row - side / 2);
            session.positions.add(signPos);
            // Responses carry only a block position, so this key maps an edited sign back to its
            // page index.
            session.positionIndex.put(posKey(signPos.getBlockX(), signPos.getBlockY(), signPos.getBlockZ()), i);
        }

        // Every sign is sent before any editor opens, so each editor opens on a sign the client
        // already has.
        for (int i = 0; i < pages.size(); i++) {
            sendSignBlock(player, pages.get(i), session.positions.get(i));
        }

        // Ceiling division. With 25 pages and a batch size of 10, there are 3 batches starting at
        // ticks 1, 2 and 3 when batchDelay is 1.
        int batches = (pages.size() + batchSize() - 1) / batchSize();
        for (int batch = 0; batch < batches; batch++) {
            long tick = 1L + (long) batch * batchDelay();
            int from = batch * batchSize();
            int to = Math.min(from + batchSize(), pages.size());
            for (int i = from; i < to; i++) {
                int pageIndex = i;
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (player.isOnline()) {
                        openPage(player, session, pageIndex);
                    }
                }, tick + (long) (i - from) * pageDelayTicks());
            }
        }

        // The sweep runs after the last batch start plus the timeout. With 25 pages and default
        // settings, that is 1 + 3 + 30 = 34 ticks. It does not account for page delays inside a
        // batch.
        long sweepTick = 1L + (long) batches * batchDelay() + timeoutTicks();
        Bukkit.getScheduler().runTaskLater(plugin, () -> sweep(player, session), sweepTick);
        debug("Started fast scan for " + player.getName() + " over " + pages.size()
                + " client page(s) in " + batches + " burst(s) of " + batchSize() + ".");
    }

    /**
     * Sends the player a wall sign whose back side holds the page's translation keys.
     *
     * @param player the player we're sending the sign to.
     * @param page the page whose keys go on the sign.
     * @param signLocation where the sign is shown.
     */
    private void sendSignBlock(Player player, TranslationChecker.ClientPage page, Location signLocation) {
        BlockData signBlockData = Material.OAK_WALL_SIGN.createBlockData(data -> {
            WallSign wallSign = (WallSign) data;
            // Faces away from the player's facing direction.
            wallSign.setFacing(player.getFacing().getOppositeFace());
        });
        player.sendBlockChange(signLocation, signBlockData);

        Sign sign = (Sign) signBlockData.createBlockState();
        sign.getSide(Side.BACK).setColor(DyeColor.BLACK);
        sign.getSide(Side.BACK).setGlowingText(false);
        // Unused lines are explicitly cleared, so a short last page (for example, 1 key) shows no
        // leftover text.
        for (int line = 0; line < TranslationChecker.LINES_PER_SIGN; line++) {
            if (line < page.keys().size()) {
                sign.getSide(Side.BACK).line(line, checker.buildSignLine(page, line));
            } else {
                sign.getSide(Side.BACK).line(line, Component.empty());
            }
        }
        player.sendBlockUpdate(signLocation, sign);
    }

    /**
     * Opens the virtual sign editor assigned to a page. If opening fails, the
     * page is counted as answered.
     */
    private void openPage(Player player, ScanSession session, int pageIndex) {
        // Stale task: the player was rescanned, finished or cleaned up after this open was
        // scheduled.
        if (sessions.get(player.getUniqueId()) != session) {
            return;
        }
        TranslationChecker.ClientPage page = session.pages.get(pageIndex);
        Location signLocation = session.positions.get(pageIndex);
        try {
            player.openVirtualSign(
                    Position.block(signLocation.getBlockX(), signLocation.getBlockY(), signLocation.getBlockZ()),
                    Side.BACK);
            player.closeInventory();
            debug("Flashed '" + page.client().name() + "' to " + player.getName()
                    + " at " + signLocation.getBlockX() + "," + signLocation.getBlockY()
                    + "," + signLocation.getBlockZ());
        } catch (Throwable t) {
            plugin.getLogger().warning("Could not open virtual sign for " + player.getName() + ": " + t.getMessage());
            // A failed open counts as answered, so that page alone does not hold the scan open.
            // The sweep still ends the scan if nothing else answers.
            session.answered.add(pageIndex);
        }
    }

    /**
     * Handles the lines the client sent back for one of the scan's signs.
     * Cancels the event and checks the lines against the page's keys to find a matching client entry.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onUncheckedSignChange(UncheckedSignChangeEvent event) {
        Player player = event.getPlayer();
        ScanSession session = sessions.get(player.getUniqueId());
        if (session == null || session.finished) {
            return;
        }

        BlockPosition signPosition = event.getEditedBlockPosition();
        Integer pageIndex = session.positionIndex.get(posKey(
                signPosition.blockX(), signPosition.blockY(), signPosition.blockZ()));
        // Ignores edits to positions that are not part of the scan. answered.add returns false for
        // a repeated response, so each page is analysed at most once.
        if (pageIndex == null || !session.answered.add(pageIndex)) {
            return;
        }

        // Cancelled only for the scan's own signs, so that other sign edits pass through
        // untouched.
        event.setCancelled(true);

        TranslationChecker.ClientPage page = session.pages.get(pageIndex);
        debug("Sign response from " + player.getName() + " for '" + page.client().name() + "': "
                + event.lines());
        ClientEntry detected = checker.analyzeResponse(page, event.lines());
        if (detected != null) {
            // Marked finished before cleanup, so any further responses in flight are ignored.
            session.finished = true;
            cleanup(player);
            executeResponse(player, detected);
        } else if (session.answered.size() == session.pages.size()) {
            finish(player, session);
        }
    }

    /** Executes the configured response for a detected client. */
    private void executeResponse(Player player, ClientEntry client) {
        String command = client.responseAction();
        // Strips every leading slash: "//kick %player%" becomes "kick <name>".
        while (command.startsWith("/")) {
            command = command.substring(1);
        }
        command = command.replace("%player%", player.getName());

        final String finalCommand = command;
        // Dispatched on the next tick rather than inside the event handler.
        Bukkit.getScheduler().runTask(plugin, () -> Bukkit.dispatchCommand(
                Bukkit.getConsoleSender(), finalCommand));

        if (plugin.getConfig().getBoolean("logging.log-detections", true)) {
            plugin.getLogger().warning("Citadel breached: " + player.getName()
                    + " is running '" + client.name() + "' (category: " + client.category()
                    + "). Response executed: /" + finalCommand);
        }
    }

    private void finish(Player player, ScanSession session) {
        // finish and cleanup both mark the session finished and restore blocks. finish is used
        // when the session is known to still be the current one.
        session.finished = true;
        sessions.remove(player.getUniqueId());
        restoreBlocks(player, session);
        debug("Scan finished for " + player.getName() + ".");
    }

    private void sweep(Player player, ScanSession session) {
        ScanSession current = sessions.get(player.getUniqueId());
        // A different session means a newer scan replaced this one. That scan has its own sweep.
        if (current == null || current != session || current.finished) {
            return;
        }
        int unanswered = session.pages.size() - session.answered.size();
        if (unanswered > 0) {
            debug("Swept " + unanswered + " unanswered page(s) for " + player.getName() + ".");
        }
        finish(player, session);
    }

    private void restoreBlocks(Player player, ScanSession session) {
        if (!player.isOnline()) {
            return;
        }
        for (Location pos : session.positions) {
            // Resends the real block at each position, which undoes the client-only sign.
            player.sendBlockChange(pos, pos.getBlock().getBlockData());
        }
    }

    /** Drops any lingering session for the player and restores their blocks. */
    private void cleanup(Player player) {
        ScanSession session = sessions.remove(player.getUniqueId());
        if (session != null) {
            session.finished = true;
            restoreBlocks(player, session);
        }
    }

    private int delayTicks() {
        // Values are clamped: delays are at least 1 tick, batch size at least 1, page delay at
        // least 0, and timeout at least 10 ticks.
        return Math.max(1, plugin.getConfig().getInt("detection.delay-ticks", 1));
    }

    private int batchSize() {
        return Math.max(1, plugin.getConfig().getInt("detection.batch-size", 10));
    }

    private int batchDelay() {
        return Math.max(1, plugin.getConfig().getInt("detection.batch-delay-ticks", 1));
    }

    private int pageDelayTicks() {
        return Math.max(0, plugin.getConfig().getInt("detection.page-delay-ticks", 0));
    }

    private int timeoutTicks() {
        return Math.max(10, plugin.getConfig().getInt("detection.page-timeout-ticks", 30));
    }

    private void debug(String message) {
        if (plugin.getConfig().getBoolean("logging.debug", false)) {
            plugin.getLogger().info("[debug] " + message);
        }
    }

    /** Cleans up all sessions on plugin disable. */
    public void shutdown() {
        // Iterates over a copy because cleanup removes entries from the map.
        for (UUID uuid : List.copyOf(sessions.keySet())) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                cleanup(player);
            } else {
                ScanSession session = sessions.remove(uuid);
                if (session != null) {
                    session.finished = true;
                }
            }
        }
    }

    private static String posKey(int x, int y, int z) {
        return x + "," + y + "," + z;
    }

    private static final class ScanSession {
        private final List<TranslationChecker.ClientPage> pages;
        private final List<Location> positions = new ArrayList<>();
        private final Map<String, Integer> positionIndex = new HashMap<>();
        private final Set<Integer> answered = ConcurrentHashMap.newKeySet();
        private volatile boolean finished;

        private ScanSession(List<TranslationChecker.ClientPage> pages) {
            this.pages = pages;
        }
    }
}
