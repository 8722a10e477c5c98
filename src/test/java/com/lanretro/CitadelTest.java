/*
 * Each test enables Citadel afresh through a Server in a temporary plugins folder, with the
 * bundled config.yml and clients.yml, and collects every console reply in a list. Players then
 * join with a silent flag and the translations their client knows. Ticks run the scheduler by
 * hand, and the tests judge the plug-in by the console replies and by how many signs are left in
 * each player's view.
 */
package com.lanretro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Citadel as the stand-in server loads and enables it, with the bundled config.yml and clients.yml. */
class CitadelTest {

    /**
     * This key is expected to be among the bundled clients' keys, so a client that translates it
     * is acted on.
     */
    private static final String KNOWN_KEY = "key.exampleclient.open_menu";
    /**
     * Server.dispatchCommand answers a command that no plug-in declares with "Ran /" and the line,
     * so this reply shows that the plug-in issued the kick.
     */
    private static final String STEVE_KICKED = "Ran /kick Steve Example Client is not allowed here.";

    @TempDir
    File plugins;

    private final List<String> console = new ArrayList<>();
    private Server server;
    private Citadel citadel;

    @BeforeEach
    void enable() throws Exception {
        // Creating the Server also points the static Bukkit class at it, so the plug-in's Bukkit
        // calls reach this instance.
        server = new Server(console::add);
        // Loading also enables the plug-in, which writes its files under plugins/Citadel, where
        // dataFile looks.
        citadel = (Citadel) server.load(getClass().getClassLoader(), plugins);
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            // A sign answer sent on closeInventory is scheduled for the next tick, so each step
            // needs at least one tick.
            server.getScheduler().tick();
        }
    }

    private File dataFile(String name) {
        return new File(plugins, "Citadel/" + name);
    }

    @Test
    void enablingWritesTheSettingsAndLoadsTheBundledClients() {
        assertTrue(dataFile("config.yml").isFile());
        assertTrue(dataFile("clients.yml").isFile());
        // The player is silent so that it never answers, which keeps both pages' signs in view for
        // counting.
        Player player = server.join("Sil", true, Map.of());
        ticks(1);
        // The bundled clients' three keys make two pages, one sign each.
        assertEquals(2, player.signsShown());
    }

    @Test
    void aClientThatKnowsAConfiguredKeyGetsItsResponse() {
        // A client that answers is kicked within 5 ticks, and its view no longer holds any sign.
        Player steve = server.join("Steve", false, Map.of(KNOWN_KEY, "Anything"));
        ticks(5);
        assertEquals(List.of(STEVE_KICKED), console);
        assertEquals(0, steve.signsShown());
    }

    @Test
    void aClientThatKnowsNoKeyGetsNoResponse() {
        Player alex = server.join("Alex", false, Map.of());
        ticks(5);
        assertEquals(List.of(), console);
        assertEquals(0, alex.signsShown());
    }

    @Test
    void aSilentClientsScanEndsByTheTimeout() {
        Player silent = server.join("Sil", true, Map.of());
        // After 30 ticks both signs are still shown, but by 35 none are, so the bundled timeout
        // ends the scan between the two.
        ticks(30);
        assertEquals(2, silent.signsShown());
        ticks(5);
        assertEquals(0, silent.signsShown());
    }

    @Test
    void disabledDetectionStartsNoScan() throws IOException {
        // This overwrites the config with detection turned off, and only reloadConfig runs before
        // the join.
        Files.writeString(dataFile("config.yml").toPath(), "detection:\n  enabled: false\n");
        citadel.reloadConfig();
        Player silent = server.join("Sil", true, Map.of());
        ticks(5);
        assertEquals(0, silent.signsShown());
    }

    @Test
    void reloadLoadsANewClient() throws IOException {
        // These lines are appended with no clients header, so they join the list the bundled file
        // ends with: two bundled clients plus this one make 3.
        Files.writeString(dataFile("clients.yml").toPath(), "  - name: New Client\n"
                + "    translation_keys: [newclient.title]\n"
                + "    response_action: kick %player%\n", StandardOpenOption.APPEND);
        server.dispatchCommand(server.getConsoleSender(), "citadel reload");
        server.join("Nia", false, Map.of("newclient.title", "New"));
        ticks(5);
        // The reload reply comes first because the command runs at once; the kick follows from
        // this client's response action.
        assertEquals(List.of("Citadel reloaded with 3 configured clients.", "Ran /kick Nia"), console);
    }

    @Test
    void aBrokenClientsFileKeepsThePreviousClients() throws IOException {
        // The unclosed quote makes the YAML fail to parse, so reloadAll returns false and the
        // earlier clients still kick Steve.
        Files.writeString(dataFile("clients.yml").toPath(), "clients:\n  - name: \"unclosed\n");
        assertFalse(citadel.reloadAll());
        server.join("Steve", false, Map.of(KNOWN_KEY, "Anything"));
        ticks(5);
        assertEquals(List.of(STEVE_KICKED), console);
    }
}
