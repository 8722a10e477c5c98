// Stand-in for Paper's API, which no registry here serves: see README.md.
package org.bukkit.event;

/** In the order handlers run. */
public enum EventPriority {
    /**
     * Bukkit also has LOWEST, LOW, HIGH and MONITOR.
     */
    NORMAL,
    HIGHEST
}
