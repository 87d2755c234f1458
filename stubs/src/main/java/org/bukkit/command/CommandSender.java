// Stand-in for Bukkit's CommandSender: the console or a player.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

public interface CommandSender {

    String getName();

    void sendMessage(String message);

    default void sendMessage(Component message) {
        sendMessage(Server.LEGACY.serialize(message));
    }

    boolean hasPermission(String permission);
}
