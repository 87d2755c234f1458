// Stand-in for the Paper API's Player: an online player of the stand-in server, printing what they see and hear.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player implements OfflinePlayer, HumanEntity, InventoryHolder, CommandSender {

    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView openView;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uniqueId = Server.uuidOf(name);
        this.location = location;
    }

    private void print(String what) {
        server.print("[" + name + "] " + what);
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(uniqueId) == this;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uniqueId);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Exactly the ops are granted any permission; Bukkit also weighs permission defaults and
        // attachments, so non-ops can hold some.
        return server.isOp(name);
    }

    @Override
    public void sendMessage(String message) {
        print("chat: " + message);
    }

    public void sendActionBar(String message) {
        print("action bar: " + message);
    }

    public void showTitle(Title title) {
        print("title: " + Server.LEGACY.serialize(title.title()) + " / " + Server.LEGACY.serialize(title.subtitle()));
    }

    /**
     * Location, volume and pitch are ignored; only the sound's name is printed.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        print("sound: " + sound);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
        print("game mode: " + gameMode);
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Moves at once and always completes with true, firing no PlayerTeleportEvent as Paper would.
     */
    public CompletableFuture<Boolean> teleportAsync(Location destination) {
        location = destination;
        print("teleported to " + location);
        return CompletableFuture.completedFuture(true);
    }

    /** Walks to the destination, firing PlayerMoveEvent first, as the console's move line does. */
    public void moveTo(Location destination) {
        server.getPluginManager().callEvent(new PlayerMoveEvent(this, getLocation(), destination));
        location = destination;
    }

    public EntityScheduler getScheduler() {
        return server.ticks.of(this);
    }

    public boolean performCommand(String command) {
        return server.dispatch(this, command);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    /** Opening a view closes the one open before, firing InventoryCloseEvent for it. */
    public InventoryView openInventory(Inventory top) {
        if (openView != null) {
            server.getPluginManager().callEvent(new InventoryCloseEvent(openView));
        }
        // No InventoryOpenEvent fires, unlike Bukkit.
        openView = new InventoryView(this, top);
        showOpenInventory();
        return openView;
    }

    public void showOpenInventory() {
        print("opens \"" + openView.getTitle() + "\" (" + openView.getTopInventory().getSize() + " slots)" + openView.getTopInventory());
    }

    public void closeInventory() {
        if (openView != null) {
            InventoryView closed = openView;
            openView = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(closed));
            print("inventory closed");
        }
    }
}
