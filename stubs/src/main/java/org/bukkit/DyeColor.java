// Stand-in for Paper's API, which no registry here serves: see README.md.
package org.bukkit;

public enum DyeColor {
    BLACK
}
