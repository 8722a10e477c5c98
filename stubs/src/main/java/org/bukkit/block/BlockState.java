// Stand-in for Paper's API, which no registry here serves: see README.md.
package org.bukkit.block;

public class BlockState {
}
