package com.lanretro.detection;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * Side-effect-free logic for building signs and interpreting their
 * responses, kept separate from {@link ScannerManager}.
 */
public final class TranslationChecker {

    /** Number of translation keys visible on one temporary back-text sign. */
    public static final int LINES_PER_SIGN = 4;

    /** Start of the marker placed before each line's translation key. */
    private static final String MARKER_PREFIX = "[CS";

    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    /** Up to four keys of one client, shown on one virtual sign. */
    public record ClientPage(ClientEntry client, int pageNumber, List<String> keys) {
        /**
         * An immutable copy, which is also needed because buildPages passes subList views.
         */
        public ClientPage {
            keys = List.copyOf(keys);
        }
    }

    /** Splits all configured clients into four-key pages. */
    public List<ClientPage> buildPages(List<ClientEntry> clients) {
        List<ClientPage> pages = new ArrayList<>();
        for (ClientEntry client : clients) {
            // Blank keys are filtered out here as well, so a client whose keys are all blank
            // produces no pages.
            List<String> keys = client.translationKeys().stream()
                    .filter(key -> key != null && !key.isBlank())
                    .toList();
            if (keys.isEmpty()) {
                continue;
            }
            // 9 keys produce pages 0, 1 and 2 holding 4, 4 and 1 keys.
            for (int start = 0; start < keys.size(); start += LINES_PER_SIGN) {
                int end = Math.min(start + LINES_PER_SIGN, keys.size());
                pages.add(new ClientPage(client, start / LINES_PER_SIGN, keys.subList(start, end)));
            }
        }
        return List.copyOf(pages);
    }

    /**
     * Builds a single sign line: {@code [CS<line>] } followed by a translatable
     * component for the line's translation key.
     */
    public Component buildSignLine(ClientPage page, int lineIndex) {
        // The marker carries the line index, for example "[CS2] ". This lets analyzeResponse check
        // that a returned line came from the same position.
        return Component.text(MARKER_PREFIX + lineIndex + "] ")
                .append(Component.translatable(page.keys().get(lineIndex)));
    }

    /**
     * Returns the page's client if any marked line in the response no longer
     * contains its raw translation key, or {@code null} if none was translated.
     */
    public ClientEntry analyzeResponse(
            ClientPage page,
            List<Component> clientLines) {

        int lines = page.keys().size();
        // Bounded by both sizes: extra returned lines and blank padding lines past the page's keys
        // are never checked.
        for (int i = 0; i < clientLines.size() && i < lines; i++) {
            String marker = MARKER_PREFIX + i + "]";
            String sent = PLAIN.serialize(clientLines.get(i)).trim();
            String expectedKey = page.keys().get(i);
            // A line with a missing or altered marker is not counted. Only an intact marker whose
            // raw key is gone counts as translated.
            if (sent.startsWith(marker) && !sent.contains(expectedKey)) {
                return page.client();
            }
        }
        return null;
    }
}
