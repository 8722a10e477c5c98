package com.lanretro.detection;

import java.util.List;
import java.util.Objects;

/**
 * A single client configured in {@code clients.yml}.
 *
 * @param name           human-readable name shown in logs
 * @param category       category shown in detection logs
 * @param translationKeys translation keys used as detection signatures
 * @param responseAction  console command to run when the client is detected;
 *                        a leading {@code /} is optional, and {@code %player%}
 *                        is replaced with the offender's username at execution
 */
public record ClientEntry(
        String name,
        String category,
        List<String> translationKeys,
        String responseAction) {

    /**
     * All components are non-null. Callers supply defaults, such as "unknown" for category, before
     * constructing.
     */
    public ClientEntry {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(category, "category");
        // Defensive immutable copy, so later changes to the caller's list cannot alter the
        // detection signatures.
        translationKeys = List.copyOf(Objects.requireNonNull(translationKeys, "translationKeys"));
        Objects.requireNonNull(responseAction, "responseAction");
    }
}
