// The stand-in server's program: loads the plug-in jars it is given, then runs console lines from standard input.
package standin;

import ac.grim.grimac.api.events.FlagEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import me.frep.vulcan.api.event.VulcanFlagEvent;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;

public final class Console {

    private Console() {
    }

    /** Arguments: [--without Vault,GrimAC,Vulcan] PLUGIN.jar... */
    public static void main(String[] args) throws Exception {
        List<String> without = new ArrayList<>();
        List<URL> jars = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--without")) {
                without.addAll(List.of(args[++i].split(",")));
            } else {
                jars.add(new File(args[i]).toURI().toURL());
            }
        }
        Server server = new Server(new PrintStream(System.out, true, StandardCharsets.UTF_8), new File("plugins"), without);
        for (URL jar : jars) {
            server.load(new URLClassLoader(new URL[] {jar}, Console.class.getClassLoader()));
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!run(server, line)) {
                return;
            }
        }
        server.stop();
    }

    /** Runs one console line; false after stop, which has disabled the plug-ins. */
    public static boolean run(Server server, String line) {
        // Unlike a real server console, everything from the first '#' on is dropped before the
        // line is read, so no command typed here can contain '#'.
        String text = line.contains("#") ? line.substring(0, line.indexOf('#')) : line;
        String[] words = text.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "stop" -> {
                    server.stop();
                    return false;
                }
                case "join" -> server.join(words[1]);
                case "quit" -> server.quit(player(server, words[1]));
                case "op" -> server.op(words[1]);
                case "tab" -> server.print("[" + words[1] + "] tab: "
                        + String.join(", ", server.complete(player(server, words[1]), text.substring(text.indexOf('/') + 1))));
                case "click" -> click(server, player(server, words[1]), Integer.parseInt(words[2]));
                case "close" -> player(server, words[1]).closeInventory();
                case "move" -> {
                    Player player = player(server, words[1]);
                    player.moveTo(new Location(words.length > 5 ? server.getWorld(words[5]) : player.getWorld(),
                            Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                }
                case "damage" -> server.getPluginManager().callEvent(new EntityDamageEvent(player(server, words[1])));
                case "gamemode" -> player(server, words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase()));
                case "flag" -> flag(server, words[1], words[2], words[3]);
                case "money" -> economy(server).setBalance(player(server, words[1]), Double.parseDouble(words[2]));
                case "give" -> {
                    ItemStack stack = new ItemStack(Material.valueOf(words[2].toUpperCase()));
                    stack.setAmount(Integer.parseInt(words[3]));
                    player(server, words[1]).getInventory().addItem(stack);
                }
                case "inv" -> {
                    Player player = player(server, words[1]);
                    server.print("[" + player.getName() + "] inventory, balance " + economy(server).getBalance(player) + player.getInventory());
                }
                case "wait" -> {
                    // Ticks pass only on this line, all N of them at once. A real server ticks by
                    // itself, about twenty times a second, so scheduled tasks here run only when a
                    // wait line reaches them.
                    for (int tick = Integer.parseInt(words[1]); tick > 0; tick--) {
                        server.ticks.tick();
                    }
                }
                default -> {
                    if (words[0].startsWith("/")) {
                        server.dispatch(server.getConsoleSender(), text.trim().substring(1));
                    } else if (words.length > 1 && words[1].startsWith("/")) {
                        player(server, words[0]).performCommand(text.substring(text.indexOf('/') + 1));
                    } else {
                        server.print("unknown console line: " + line);
                    }
                }
            }
        } catch (RuntimeException e) {
            server.print("error: " + e);
        }
        return true;
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** Fires the click on the player's open view; a view the click changed in place is shown again. */
    private static void click(Server server, Player player, int rawSlot) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            throw new IllegalStateException(player.getName() + " has no open view");
        }
        String before = view.getTopInventory().toString();
        server.getPluginManager().callEvent(new InventoryClickEvent(view, rawSlot));
        if (player.getOpenInventory() == view && !before.equals(view.getTopInventory().toString())) {
            player.showOpenInventory();
        }
    }

    private static void flag(Server server, String antiCheat, String name, String check) {
        String plugin = antiCheat.equals("grim") ? "GrimAC" : "Vulcan";
        if (!server.getPluginManager().isPluginEnabled(plugin)) {
            throw new IllegalStateException(plugin + " is not running");
        }
        server.getPluginManager().callEvent(plugin.equals("GrimAC")
                ? new FlagEvent(Server.uuidOf(name), check) : new VulcanFlagEvent(player(server, name), check));
    }

    private static VaultEconomy economy(Server server) {
        RegisteredServiceProvider<Economy> vault = server.getServicesManager().getRegistration(Economy.class);
        if (vault == null) {
            throw new IllegalStateException("Vault is not running");
        }
        return (VaultEconomy) vault.getProvider();
    }
}
