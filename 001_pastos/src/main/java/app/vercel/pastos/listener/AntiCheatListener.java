/*
 * Turns flag events from either anti-cheat into counts through addFlag, keyed by the check's name.
 */
package app.vercel.pastos.listener;

import ac.grim.grimac.api.events.FlagEvent;

import app.vercel.pastos.PastaSUS;

import me.frep.vulcan.api.event.VulcanFlagEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class AntiCheatListener implements Listener {

	private final PastaSUS plugin;

	public AntiCheatListener(PastaSUS plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onVulcanFlag(VulcanFlagEvent event) {
		plugin.addFlag(event.getPlayer(), event.getCheck().getName());
	}

	@EventHandler
	public void onGrimFlag(FlagEvent event) {
		// Grim's event carries its own player object, so the Bukkit player is looked up by UUID,
		// and a player who is no longer online is skipped.
		Player player = Bukkit.getPlayer(event.getPlayer().getUniqueId());
		if (player != null) {
			plugin.addFlag(player, event.getCheck().getCheckName());
		}
	}
}
