// Stand-in for the Paper server: its worlds, players, plug-ins, commands and schedulers; it prints what players see.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import standin.Ticks;
import standin.VaultEconomy;

public class Server {

    /** Components as legacy text: '§' codes, and hex colours as §x§r§r§g§g§b§b. */
    public static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
            .character(LegacyComponentSerializer.SECTION_CHAR).hexColors().useUnusualXRepeatedCharacterHexFormat().build();

    public final Ticks ticks = new Ticks();
    private final PrintStream out;
    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<UUID, Player> online = new HashMap<>();
    private final Map<UUID, Player> known = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            print("[CONSOLE] chat: " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** Starts with the three worlds and the stand-ins of Vault, GrimAC and Vulcan, but those named in without. */
    public Server(PrintStream out, File pluginsFolder, Collection<String> without) {
        this.out = out;
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
        worlds.put("world", new World("world", World.Environment.NORMAL));
        worlds.put("world_nether", new World("world_nether", World.Environment.NETHER));
        worlds.put("world_the_end", new World("world_the_end", World.Environment.THE_END));
        for (String name : List.of("Vault", "GrimAC", "Vulcan")) {
            if (!without.contains(name)) {
                JavaPlugin standIn = new JavaPlugin() {
                };
                standIn.init(this, name, new File(pluginsFolder, name), Server.class.getClassLoader());
                pluginManager.enablePlugin(standIn);
            }
        }
        if (pluginManager.isPluginEnabled("Vault")) {
            servicesManager.register(Economy.class, new VaultEconomy());
        }
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, binds its commands and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name), loader);
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        // Only each command's permission is read; aliases declared in plugin.yml are not bound, as
        // Bukkit binds them.
        declared.forEach((command, properties) -> commands.put(command,
                new PluginCommand(command, plugin, properties == null ? null : (String) properties.get("permission"))));
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    public void print(String line) {
        out.println(line);
    }

    /** A player's UUID follows from the name, as on a server in offline mode. */
    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * No PlayerJoinEvent fires, unlike on a real server; the player appears at 0.5, 64, 0.5 in
     * world.
     */
    public Player join(String name) {
        Player player = new Player(this, name, new Location(getWorld("world"), 0.5, 64, 0.5));
        online.put(player.getUniqueId(), player);
        known.put(player.getUniqueId(), player);
        return player;
    }

    /**
     * No PlayerQuitEvent fires; listeners see only the InventoryCloseEvent of an open view.
     */
    public void quit(Player player) {
        player.closeInventory();
        online.remove(player.getUniqueId());
        ticks.retire(player);
    }

    public void op(String name) {
        ops.add(name);
    }

    public boolean isOp(String name) {
        return ops.contains(name);
    }

    /**
     * Bukkit matches the name ignoring case; here the name becomes an offline-mode UUID, so a name
     * that differs in case finds no one.
     */
    public Player getPlayerExact(String name) {
        return getPlayer(uuidOf(name));
    }

    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    /** The player last seen with this UUID, online or not. */
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return known.get(id);
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /**
     * The holder argument is ignored, where Bukkit keeps it as the inventory's holder.
     */
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(size, title, LEGACY.deserialize(title));
    }

    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(size, LEGACY.serialize(title), title);
    }

    public AsyncScheduler getAsyncScheduler() {
        return ticks;
    }

    public RegionScheduler getRegionScheduler() {
        return ticks;
    }

    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return ticks;
    }

    /** Runs a command line without its slash; an unknown command says so to the sender. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions of a command line without its slash; a trailing space starts an empty argument. */
    public List<String> complete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void stop() {
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            pluginManager.disablePlugin(plugin);
        }
    }
}
