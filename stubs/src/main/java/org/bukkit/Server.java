// Stand-in for Paper's server, which no registry here serves: see README.md. `java -jar` in a
// server folder loads every jar in plugins/, ticks 20 times a second and reads console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {

    static {
        // Log lines read "[LEVEL] [Citadel] message".
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
    }

    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console;

    /** @param console where replies to the console's commands go */
    public Server(CommandSender console) {
        this.console = console;
        Bukkit.server = this;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Player getPlayer(UUID uniqueId) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(uniqueId))
                .findFirst().orElse(null);
    }

    /** Runs a plug-in's command; the stand-in has no built-in ones, so any other is only shown. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Ran /" + commandLine);
            return false;
        }
        // The executor runs here with no permission check, whereas Bukkit first tests the sender
        // against the permission the command declares.
        if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
        return true;
    }

    /** The completions for a partly typed command line; its last word may be empty. */
    public List<String> tabComplete(String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getTabCompleter() == null || words.length < 2) {
            return List.of();
        }
        // Here a missing completer or a null result gives no completions, whereas Bukkit's
        // PluginCommand would then ask the executor if it is a TabCompleter and finally offer
        // online player names.
        List<String> offered = command.getTabCompleter()
                .onTabComplete(console, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        return offered == null ? List.of() : offered;
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, with plugins/NAME as its data folder, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader classLoader, File pluginsFolder) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = classLoader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> declared = new HashMap<>();
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((label, settings) ->
                declared.put(label, new PluginCommand(String.valueOf(settings.getOrDefault("usage", "/" + label)))));
        // Only each command's usage is read from plugin.yml; the aliases and permission declared
        // there are ignored, unlike Bukkit, which registers both.
        commands.putAll(declared);
        JavaPlugin plugin = (JavaPlugin) classLoader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name), classLoader, declared);
        plugins.add(plugin);
        // onLoad is never called here, whereas Bukkit calls it on each plug-in before any plug-in
        // is enabled.
        plugin.onEnable();
        return plugin;
    }

    public Player join(String name, boolean silent, Map<String, String> translations) {
        Player player = new Player(this, name, silent, translations);
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        Player player = players.get(name);
        if (player != null) {
            // Removed after its event, so the player is still online while the plug-in handles it.
            pluginManager.callEvent(new PlayerQuitEvent(player));
            players.remove(name);
        }
    }

    /** Handles one console line; false once the server stops. */
    private boolean console(String line) {
        String[] words = line.trim().split(" +");
        if (line.endsWith("\t")) {
            console.sendMessage("Completions: " + tabComplete(line.substring(0, line.length() - 1)));
        } else if (words[0].equals("join") && words.length > 1) {
            Map<String, String> translations = new HashMap<>();
            for (String word : Arrays.asList(words).subList(2, words.length)) {
                String[] pair = word.split("=", 2);
                if (pair.length == 2) {
                    translations.put(pair[0], pair[1]);
                }
            }
            join(words[1], words.length > 2 && words[2].equals("silent"), translations);
        } else if (words[0].equals("quit") && words.length > 1) {
            quit(words[1]);
        } else if (words[0].equals("stop")) {
            plugins.forEach(JavaPlugin::onDisable);
            return false;
        } else if (!line.isBlank()) {
            dispatchCommand(console, line.trim());
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out::println);
        File pluginsFolder = new File("plugins");
        File[] jars = pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()), pluginsFolder);
        }
        // Console lines are read on their own thread and handled between ticks, on the server's thread.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add));
        reader.setDaemon(true);
        reader.start();
        while (true) {
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (!server.console(line)) {
                    return;
                }
            }
            server.scheduler.tick();
            Thread.sleep(50);
        }
    }
}
