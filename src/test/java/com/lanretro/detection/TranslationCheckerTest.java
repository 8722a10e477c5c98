/*
 * Tests the two halves of TranslationChecker. buildPages splits each client's keys into pages of
 * at most four, numbered from 0. analyzeResponse reads the sign lines sent back for a page and
 * names the client only when a line keeps its marker but no longer shows its raw key.
 */
package com.lanretro.detection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanretro.detection.TranslationChecker.ClientPage;

import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;

import org.junit.jupiter.api.Test;

class TranslationCheckerTest {

    private final TranslationChecker checker = new TranslationChecker();

    private static ClientEntry client(List<String> keys) {
        return new ClientEntry("Client", "cheat", keys, "kick %player%");
    }

    private static List<Component> lines(String... lines) {
        // These are plain text lines, the same form Player sends back after rendering a sign.
        return Stream.of(lines).<Component>map(Component::text).toList();
    }

    @Test
    void nineKeysMakePagesOfFourFourAndOne() {
        List<String> keys = IntStream.range(0, 9).mapToObj(i -> "key." + i).toList();
        List<ClientPage> pages = checker.buildPages(List.of(client(keys)));
        // Nine keys split 4, 4 and 1, keeping their order across pages.
        assertEquals(List.of(keys.subList(0, 4), keys.subList(4, 8), keys.subList(8, 9)),
                pages.stream().map(ClientPage::keys).toList());
        assertEquals(List.of(0, 1, 2), pages.stream().map(ClientPage::pageNumber).toList());
    }

    @Test
    void onlyAnIntactMarkerWithoutItsRawKeyCounts() {
        ClientEntry client = client(List.of("a.key", "b.key"));
        ClientPage page = checker.buildPages(List.of(client)).get(0);
        assertEquals(client, checker.analyzeResponse(page, lines("[CS0] a.key", "[CS1] Translated")));
        // The marker of line 1 on line 0 is altered.
        assertNull(checker.analyzeResponse(page, lines("[CS1] Translated", "[CS1] b.key")));
        // Both keys come back raw, so the client knows neither of them and none is named.
        assertNull(checker.analyzeResponse(page, lines("[CS0] a.key", "[CS1] b.key")));
    }
}
