/*
 * Plugin entry point that counts anti-cheat flags per player and runs spectate sessions for staff.
 * addFlag adds one to a per-check counter and stamps the time, and the flag GUI reads both through
 * the getters. startSpectating saves the spectator's location and game mode before switching to
 * spectator mode, and exitSpectator puts them back and ends the session. A once-a-second async
 * task started in onEnable walks the sessions and hands all player work to each spectator's
 * scheduler. Chat text goes through getMessage and colorize, which add the configured prefix and
 * convert color codes.
 */
package app.vercel.pastos;

import app.vercel.pastos.anticheat.AntiCheatHook;
import app.vercel.pastos.anticheat.GrimHook;
import app.vercel.pastos.anticheat.VulcanHook;
import app.vercel.pastos.command.SusCommand;
import app.vercel.pastos.listener.AntiCheatListener;
import app.vercel.pastos.listener.GUIListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class PastaSUS extends JavaPlugin {

    /**
     * Set in onEnable, so it is null until the plugin has been enabled.
     */
    private static PastaSUS instance;

    /**
     * Chosen once at enable by setupAntiCheat from the anti-cheat-mode setting.
     */
    private AntiCheatHook antiCheatHook;

    /**
     * Player UUID to check name to flag count; filled by addFlag and emptied as a whole by the
     * GUI's clear button.
     */
    private final Map<UUID, Map<String, Integer>> flaggedData = new HashMap<>();
    /**
     * Time in epoch milliseconds of each player's latest flag, used by the GUI's most-recent sort.
     */
    private final Map<UUID, Long> lastFlaggedTime = new HashMap<>();
    /**
     * Spectator UUID to target UUID; a concurrent map because checkDistances copies it from an
     * async task while sessions start and end elsewhere.
     */
    private final Map<UUID, UUID> spectatingMap = new ConcurrentHashMap<>(); 
    /**
     * Saved by startSpectating and removed by exitSpectator when it restores them.
     */
    private final Map<UUID, Location> previousLocations = new ConcurrentHashMap<>();
    private final Map<UUID, GameMode> previousGamemodes = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        instance = this;
        // Writes the bundled config only when none exists, so the later getConfig reads find the
        // default keys.
        saveDefaultConfig();

        setupAntiCheat();

        getCommand("sus").setExecutor(new SusCommand(this));
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
        getServer().getPluginManager().registerEvents(new AntiCheatListener(this), this);

        // Calls checkDistances every second, after a one-second delay, off the main thread.
        Bukkit.getAsyncScheduler().runAtFixedRate(this, (task) -> checkDistances(), 1, 1, TimeUnit.SECONDS);
    }

    private void setupAntiCheat() {
        // The mode is case-insensitive and defaults to VULCAN; any value other than GRIM, or GRIM
        // while GrimAC is not enabled, falls back to the Vulcan hook.
        String mode = getConfig().getString("anti-cheat-mode", "VULCAN").toUpperCase();
        if (mode.equals("GRIM") && Bukkit.getPluginManager().isPluginEnabled("GrimAC")) {
            antiCheatHook = new GrimHook(this);
            getLogger().info("Hooked into GrimAC!");
        } else {
            antiCheatHook = new VulcanHook(this);
            getLogger().info("Hooked into Vulcan!");
        }
    }

    /**
     * Adds one to the count for the named check and records the time, e.g. a player at {A=1}
     * flagged for A again ends with {A=2}.
     */
    public void addFlag(Player player, String check) {
        UUID uuid = player.getUniqueId();
        // Creates the player's inner map on the first flag; putIfAbsent keeps an existing map, so
        // earlier counts survive.
        flaggedData.putIfAbsent(uuid, new HashMap<>());
        Map<String, Integer> flags = flaggedData.get(uuid);
        flags.put(check, flags.getOrDefault(check, 0) + 1);
        lastFlaggedTime.put(uuid, System.currentTimeMillis());
    }

    // Keeps each spectator within 50 blocks of their target, ending spectating when the target is gone
    private void checkDistances() {
        // Iterates over a copy of the entries because exitSpectator removes entries from
        // spectatingMap.
        for (Map.Entry<UUID, UUID> entry : new HashSet<>(spectatingMap.entrySet())) {
            Player spectator = Bukkit.getPlayer(entry.getKey());
            Player target = Bukkit.getPlayer(entry.getValue());

            // An offline spectator cannot be restored yet, so the session is kept until they rejoin.
            if (spectator == null || !spectator.isOnline()) {
                continue;
            }

            // Leaving spectator mode by other means also ends the session, restoring the saved
            // game mode and location on the spectator's own scheduler.
            if (target == null || !target.isOnline() || spectator.getGameMode() != GameMode.SPECTATOR) {
                spectator.getScheduler().run(this, (scheduledTask) -> {
                    exitSpectator(spectator);
                    spectator.sendMessage(getMessage("messages.target-lost"));
                }, null);
                continue;
            }

            // Reads locations and teleports on the spectator's scheduler rather than in the async
            // task.
            spectator.getScheduler().run(this, (scheduledTask) -> {
                // The world check comes first because Location.distance throws for locations in
                // different worlds; a target in another world or more than 50 blocks away gets the
                // spectator teleported onto them.
                if (!spectator.getWorld().equals(target.getWorld()) || spectator.getLocation().distance(target.getLocation()) > 50.0) {
                    spectator.teleportAsync(target.getLocation());
                    spectator.sendMessage(getMessage("messages.too-far").replace("%player%", target.getName()));
                }
            }, null);
        }
    }

    /**
     * Saves location and game mode before changing them so exitSpectator can restore both; calling
     * it again while already spectating replaces the saved state with the spectator-mode values.
     */
    public void startSpectating(Player spectator, Player target) {
        previousLocations.put(spectator.getUniqueId(), spectator.getLocation());
        previousGamemodes.put(spectator.getUniqueId(), spectator.getGameMode());
        spectatingMap.put(spectator.getUniqueId(), target.getUniqueId());
        spectator.setGameMode(GameMode.SPECTATOR);
        spectator.teleportAsync(target.getLocation());
    }

    /**
     * Restores the saved game mode, or SURVIVAL when none is saved, and teleports back only if a
     * location is saved; since each entry is removed, a second call falls to SURVIVAL without a
     * teleport.
     */
    public void exitSpectator(Player spectator) {
        UUID uuid = spectator.getUniqueId();
        if (previousGamemodes.containsKey(uuid)) {
            spectator.setGameMode(previousGamemodes.remove(uuid));
        } else {
            spectator.setGameMode(GameMode.SURVIVAL);
        }
        if (previousLocations.containsKey(uuid)) {
            spectator.teleportAsync(previousLocations.remove(uuid));
        }
        spectatingMap.remove(uuid);
    }

    public String getMessage(String path) {
        // Prefix and message default to empty strings, so a missing path yields only the colored
        // prefix.
        return colorize(getConfig().getString("prefix", "") + getConfig().getString(path, ""));
    }

    // Translates "&#RRGGBB" hex colors first, then the legacy "&" codes
    public static String colorize(String message) {
        Pattern pattern = Pattern.compile("&#[a-fA-F0-9]{6}");
        Matcher matcher = pattern.matcher(message);
        while (matcher.find()) {
            // Skips the leading & so color holds "#RRGGBB", the form ChatColor.of accepts.
            String color = message.substring(matcher.start() + 1, matcher.end());
            // replace swaps every copy of that code at once, e.g. "&#FF0000Hi" becomes the hex
            // color sequence followed by "Hi".
            message = message.replace("&" + color, ChatColor.of(color) + "");
            // The matcher is rebuilt on the new string because the old one still points into the
            // text before the replacement.
            matcher = pattern.matcher(message);
        }
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    public static PastaSUS getInstance() { return instance; }
    /**
     * These getters return the live maps, which GUIListener clears directly.
     */
    public Map<UUID, Map<String, Integer>> getFlaggedData() { return flaggedData; }
    public Map<UUID, Long> getLastFlaggedTime() { return lastFlaggedTime; }
    public Map<UUID, UUID> getSpectatingMap() { return spectatingMap; }
}
