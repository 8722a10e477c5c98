package com.lanretro;

import com.lanretro.commands.ReloadCommand;
import com.lanretro.config.ClientConfigLoader;
import com.lanretro.detection.ClientEntry;
import com.lanretro.detection.ScannerManager;
import com.lanretro.detection.TranslationChecker;

import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Citadel main plugin class.
 *
 * <p>Citadel detects the client a player is running and then runs a
 * configurable response action for it.
 *
 * <p>Detection works by showing the player virtual signs whose lines hold
 * the translation keys configured for each client and opening their editors:
 * if a key comes back translated instead of raw, the client knows that key,
 * so the matching client is considered detected.
 */
public final class Citadel extends JavaPlugin {

    private ScannerManager scannerManager;
    private ClientConfigLoader clientConfigLoader;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Copies the bundled clients.yml only if it does not exist yet.
        saveResource("clients.yml", false);

        // Fall back to an empty client list if clients.yml cannot be parsed.
        clientConfigLoader = new ClientConfigLoader(this);
        // Clients must be set before the listener is registered below, so that a join handled
        // right after enabling already sees the built pages.
        scannerManager = new ScannerManager(this, new TranslationChecker());
        List<ClientEntry> initialClients = clientConfigLoader.load();
        // A null list means clients.yml failed to parse. An empty list means it parsed but had no
        // valid entries.
        if (initialClients == null) {
            getLogger().severe("Starting with no clients because clients.yml could not be loaded.");
            initialClients = List.of();
        }
        scannerManager.setClients(initialClients);

        // Listens for joins, quits and sign responses; scanning starts only from this
        // registration.
        getServer().getPluginManager().registerEvents(scannerManager, this);

        ReloadCommand command = new ReloadCommand(this, scannerManager);
        PluginCommand citadelCommand = getCommand("citadel");
        // getCommand returns null when the command is not declared in the plugin descriptor, so
        // the executor is only attached if it exists.
        if (citadelCommand != null) {
            citadelCommand.setExecutor(command);
            citadelCommand.setTabCompleter(command);
        }

        getLogger().info("Citadel is standing guard over "
                + scannerManager.getClients().size() + " configured clients.");
    }

    @Override
    public void onDisable() {
        // Null if onEnable failed before the manager was created.
        if (scannerManager != null) {
            scannerManager.shutdown();
        }
        getLogger().info("Citadel falls silent.");
    }

    /**
     * Reloads config.yml and clients.yml.
     * Returns false if clients.yml was unreadable and the previous client list was kept.
     */
    public boolean reloadAll() {
        // config.yml is reloaded even when clients.yml then fails, so detection and logging
        // settings can change while the client list stays the same.
        reloadConfig();
        List<ClientEntry> loadedClients = clientConfigLoader.load();
        if (loadedClients == null) {
            getLogger().severe("Reload aborted: keeping " + scannerManager.getClients().size()
                    + " previously loaded clients because clients.yml could not be loaded.");
            return false;
        }
        // Only scans started after this call use the new pages. Running sessions keep the page
        // list they captured.
        scannerManager.setClients(loadedClients);
        getLogger().info("Citadel reloaded with " + scannerManager.getClients().size()
                + " configured clients.");
        return true;
    }
}
