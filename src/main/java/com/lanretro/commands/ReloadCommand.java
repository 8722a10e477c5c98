/*
 * Runs the reload subcommand. onCommand accepts only a first argument of reload, in any case, and
 * asks the plug-in's reloadAll to re-read its files. The boolean it returns picks one of two
 * replies, and each reply quotes the client count that the ScannerManager holds afterwards.
 * onTabComplete offers the same word while it is being typed.
 */
package com.lanretro.commands;

import com.lanretro.Citadel;
import com.lanretro.detection.ScannerManager;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;

/**
 * Handles {@code /citadel reload}, which re-reads config.yml and clients.yml.
 * The permission is declared on the command in plugin.yml.
 */
public final class ReloadCommand implements CommandExecutor, TabCompleter {

    private static final String RELOAD = "reload";

    private final Citadel plugin;
    private final ScannerManager scannerManager;

    public ReloadCommand(Citadel plugin, ScannerManager scannerManager) {
        this.plugin = plugin;
        this.scannerManager = scannerManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
            @NotNull String label, @NotNull String[] args) {
        // Returning false makes the server send the usage from plugin.yml.
        if (args.length == 0 || !args[0].equalsIgnoreCase(RELOAD)) {
            // Only the first argument is checked, so "reload now" still reloads.
            return false;
        }
        if (plugin.reloadAll()) {
            // The count is read after the reload, so it shows the new list; the test that appends
            // one client expects 3.
            sender.sendMessage("Citadel reloaded with " + scannerManager.getClients().size()
                    + " configured clients.");
        } else {
            sender.sendMessage("clients.yml could not be loaded; the previous "
                    + scannerManager.getClients().size() + " clients stay.");
        }
        // This returns true in both cases, so the server never adds the usage message after a
        // failed load.
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
            @NotNull String label, @NotNull String[] args) {
        // Only the first argument has a completion.
        if (args.length == 1 && RELOAD.startsWith(args[0].toLowerCase(Locale.ROOT))) {
            return List.of(RELOAD);
        }
        // Any later argument gets an empty list rather than null, so nothing is offered.
        return List.of();
    }
}
