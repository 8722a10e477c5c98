/*
 * Tests ClientConfigLoader.load on a clients.yml written into a temporary folder. The clients
 * value may be a list or a map, and a map's own keys are ignored. An entry that lacks a name, a
 * response action or a usable key is skipped without losing the rest. YAML that does not parse
 * gives null.
 */
package com.lanretro.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanretro.detection.ClientEntry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientConfigLoaderTest {

    @TempDir
    Path folder;

    /**
     * Each call overwrites the same file, so two loads in one test read only their own text.
     */
    private List<ClientEntry> load(String yaml) throws IOException {
        Path file = folder.resolve("clients.yml");
        Files.writeString(file, yaml);
        return new ClientConfigLoader(Logger.getLogger("test"), file.toFile()).load();
    }

    @Test
    void listAndKeyedFormsGiveTheSameEntries() throws IOException {
        List<ClientEntry> list = load("""
                clients:
                  - name: A
                    category: cheat
                    translation_keys: [a.key]
                    response_action: kick %player%
                """);
        List<ClientEntry> keyed = load("""
                clients:
                  ignored:
                    name: A
                    category: cheat
                    translation_keys: [a.key]
                    response_action: kick %player%
                """);
        // ClientEntry is compared field by field: name, category, keys and response action.
        assertEquals(List.of(new ClientEntry("A", "cheat", List.of("a.key"), "kick %player%")), list);
        assertEquals(list, keyed);
    }

    @Test
    void incompleteEntriesAreSkippedWhileTheOthersLoad() throws IOException {
        List<ClientEntry> entries = load("""
                clients:
                  - translation_keys: [a.key]
                    response_action: kick
                  - name: B
                    translation_keys: [b.key]
                  - name: C
                    translation_keys: [" ", 5]
                    response_action: kick
                  - name: D
                    translation_keys: [d.key]
                    response_action: kick
                """);
        // A has no name, B has no response_action, and C's keys (a blank string and a number) are
        // expected to give no usable key. Only D loads, and its missing category becomes
        // "unknown".
        assertEquals(List.of(new ClientEntry("D", "unknown", List.of("d.key"), "kick")), entries);
    }

    @Test
    void yamlThatDoesNotParseGivesNull() throws IOException {
        // This gives null rather than an empty list, which is how a failed load is told apart from
        // a file with no clients.
        assertNull(load("clients:\n  - name: \"unclosed\n"));
    }
}
