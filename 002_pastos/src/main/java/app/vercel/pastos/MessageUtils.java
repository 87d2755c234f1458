/*
 * Turns config text into Components and sends prefixed messages. parse reads "&" colour codes and
 * "&#RRGGBB" hex colours. The send methods put the config's prefix first and send nothing for a
 * null or empty message, so a missing config key stays silent.
 */
package app.vercel.pastos;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class MessageUtils {

	private static final LegacyComponentSerializer SERIALIZER = LegacyComponentSerializer.builder()
			.character('&').hexColors().build();

	private MessageUtils() {
	}

	public static Component parse(String text) {
		return SERIALIZER.deserialize(text);
	}

	public static void sendMessage(PastaRTP plugin, Player player, String message) {
		sendCommandSenderMessage(plugin, player, message);
	}

	public static void sendCommandSenderMessage(PastaRTP plugin, CommandSender sender, String message) {
		if (message == null || message.isEmpty()) return;
		sender.sendMessage(parse(plugin.getConfig().getString("prefix", "") + message));
	}
}
