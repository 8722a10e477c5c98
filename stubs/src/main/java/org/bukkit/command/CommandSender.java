// Stand-in for Paper's API, which no registry here serves: see README.md.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);
}
