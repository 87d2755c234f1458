/*
 * Handles the /sus command for PastaSUS: it turns away the console, returns a player found in the
 * plugin's spectating map through exitSpectator, and opens page 1 of the SusGUI list for anyone
 * else.
 */
package app.vercel.pastos.command;

import app.vercel.pastos.PastaSUS;
import app.vercel.pastos.gui.SusGUI;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /sus: a spectating staff member is brought back, anyone else gets page 1 of the list.
 */
public class SusCommand implements CommandExecutor {

	private final PastaSUS plugin;

	public SusCommand(PastaSUS plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (!(sender instanceof Player player)) {
			sender.sendMessage("This command can only be executed by a player.");
			return true;
		}

		// Checked before the GUI opens, so typing /sus again while spectating ends it.
		if (plugin.getSpectatingMap().containsKey(player.getUniqueId())) {
			plugin.exitSpectator(player);
			return true;
		}

		SusGUI.openGUI(player, 1, plugin);
		return true;
	}
}
