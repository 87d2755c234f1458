/*
 * Handles /rtp and its tab completion. A first argument of reload reloads the config for permitted
 * senders, and any other argument is resolved to a world key through RTPManager.findWorldKey. With
 * no argument, players get the menu or, when the menu is disabled, a teleport within the world
 * they stand in.
 */
package app.vercel.pastos;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class RTPCommand implements CommandExecutor, TabCompleter {

	private final PastaRTP plugin;

	public RTPCommand(PastaRTP plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {

		// Reload is checked before the player check so the console can reload too.
		if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
			if (!sender.hasPermission("pastartp.reload")) {
				MessageUtils.sendCommandSenderMessage(plugin, sender, plugin.getConfig().getString("messages.no-permission"));
				return true;
			}
			plugin.reloadConfig();
			MessageUtils.sendCommandSenderMessage(plugin, sender, plugin.getConfig().getString("messages.reloaded"));
			return true;
		}

		if (!(sender instanceof Player player)) {
			sender.sendMessage("This command can only be executed by a player.");
			return true;
		}

		if (args.length > 0) {
			// The argument may be a key, a world name or an alias, matched ignoring case.
			String targetWorldKey = plugin.getRtpManager().findWorldKey(args[0]);
			if (targetWorldKey == null) {
				MessageUtils.sendMessage(plugin, player, plugin.getConfig().getString("messages.world-not-found"));
				return true;
			}
			plugin.getRtpManager().startRTP(player, targetWorldKey);
			return true;
		}

		boolean guiEnabled = plugin.getConfig().getBoolean("GUI.gui-enabled", true);
		if (guiEnabled) {
			plugin.getGuiListener().openGUI(player);
		} else {
			// The blacklist is matched against the exact world name, case-sensitively, and only on
			// this no-argument, no-menu path.
			List<String> blacklisted = plugin.getConfig().getStringList("blacklisted-worlds");
			if (blacklisted.contains(player.getWorld().getName())) {
				MessageUtils.sendMessage(plugin, player, plugin.getConfig().getString("messages.blacklisted-world"));
				return true;
			}

			// The current world is looked up like a typed argument, so it needs a GUI.worlds entry
			// naming it as its world, key or alias.
			String currentWorldKey = plugin.getRtpManager().findWorldKey(player.getWorld().getName());
			if (currentWorldKey != null) {
				plugin.getRtpManager().startRTP(player, currentWorldKey);
			} else {
				MessageUtils.sendMessage(plugin, player, plugin.getConfig().getString("messages.world-not-found"));
			}
		}
		return true;
	}

	@Override
	public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
		List<String> completions = new ArrayList<>();

		// Only the first argument is completed, and later positions get an empty list.
		if (args.length == 1) {
			if (sender.hasPermission("pastartp.reload")) {
				if ("reload".startsWith(args[0].toLowerCase())) {
					completions.add("reload");
				}
			}

			ConfigurationSection section = plugin.getConfig().getConfigurationSection("GUI.worlds");
			if (section != null) {
				for (String key : section.getKeys(false)) {
					// Keys and aliases are matched by case-insensitive prefix, and an alias
					// already listed is not added twice, e.g. typing NE offers a key named nether
					// and an alias named ne.
					if (key.toLowerCase().startsWith(args[0].toLowerCase())) {
						completions.add(key);
					}
					List<String> aliases = section.getStringList(key + ".aliases");
					for (String a : aliases) {
						if (a.toLowerCase().startsWith(args[0].toLowerCase())) {
							if (!completions.contains(a)) {
								completions.add(a);
							}
						}
					}
				}
			}
		}
		return completions;
	}
}
