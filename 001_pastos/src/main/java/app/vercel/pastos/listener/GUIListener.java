/*
 * Handles clicks in a flag GUI: each click is cancelled so no item can be taken, then the raw slot
 * chooses the action. Paging and refresh reopen the view through SusGUI.openGUI with the page read
 * back from the title. The sign flips the shared sort order, the anvil clears all flag data on a
 * confirmed second click, and a head starts spectating its player.
 */
package app.vercel.pastos.listener;

import app.vercel.pastos.PastaSUS;
import app.vercel.pastos.gui.SusGUI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class GUIListener implements Listener {

	private final PastaSUS plugin;
	/**
	 * Time of each player's first clear click; a second click within 3 seconds confirms the clear.
	 */
	private final Map<UUID, Long> clearConfirmMap = new HashMap<>();

	public GUIListener(PastaSUS plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		if (!SusGUI.isSusGUI(event.getView().getTopInventory()))
			return;

		event.setCancelled(true);
		if (!(event.getWhoClicked() instanceof Player player))
			return;

		ItemStack clicked = event.getCurrentItem();
		// Empty slots do nothing, so clicking a gap in the head area is ignored.
		if (clicked == null || !clicked.hasItemMeta())
			return;

		int slot = event.getRawSlot();
		int currentPage = getPageFromTitle(event.getView().getTitle());

		// Sound names come from the config, and a name that is not a Sound constant makes valueOf
		// throw before any action runs.
		Sound bookSound = Sound
				.valueOf(plugin.getConfig().getString("sounds.page-turn", "ITEM_BOOK_PAGE_TURN"));
		Sound refreshSound = Sound.valueOf(
				plugin.getConfig().getString("sounds.refresh", "UI_TOAST_CHALLENGE_COMPLETE"));

		// Previous is ignored on page 1, so the page never drops below 1; next has no upper bound
		// and can open an empty page.
		if (slot == 36 && currentPage > 1) {
			player.playSound(player.getLocation(), bookSound, 1f, 1f);
			SusGUI.openGUI(player, currentPage - 1, plugin);
		} else if (slot == 44) {
			player.playSound(player.getLocation(), bookSound, 1f, 1f);
			SusGUI.openGUI(player, currentPage + 1, plugin);
		} else if (slot == 40) {
			player.playSound(player.getLocation(), refreshSound, 1f, 1f);
			SusGUI.openGUI(player, currentPage, plugin);
		} else if (slot == 39) {
			SusGUI.sortByMostRecent = !SusGUI.sortByMostRecent;
			SusGUI.openGUI(player, currentPage, plugin);
		} else if (slot == 41) {
			long lastClick = clearConfirmMap.getOrDefault(player.getUniqueId(), 0L);
			// E.g. clicks at 0 and 2000 ms clear the list, while clicks at 0 and 4000 ms only
			// restart the timer; with no earlier click the default 0 makes the gap huge, so a
			// first click always asks for confirmation.
			if (System.currentTimeMillis() - lastClick < 3000) {
				plugin.getFlaggedData().clear();
				plugin.getLastFlaggedTime().clear();
				clearConfirmMap.remove(player.getUniqueId());
				player.sendMessage(plugin.getMessage("messages.list-cleared"));
				SusGUI.openGUI(player, 1, plugin);
			} else {
				clearConfirmMap.put(player.getUniqueId(), System.currentTimeMillis());
				player.sendMessage(plugin.getMessage("messages.clear-confirm"));
			}
		} else if (slot >= 0 && slot < 36) {
			// Only an online player can be spectated; clicking an offline player's head does
			// nothing and leaves the GUI open.
			if (clicked.getItemMeta() instanceof SkullMeta meta && meta.getOwningPlayer() != null) {
				Player target = meta.getOwningPlayer().getPlayer();
				if (target != null && target.isOnline()) {
					plugin.startSpectating(player, target);
					player.sendMessage(
							plugin.getMessage("messages.teleported").replace("%player%", target.getName()));
					player.closeInventory();
				}
			}
		}
	}

	/**
	 * Reads n from "(Page n)"; any failure, such as a title without that marker, falls back to
	 * page 1.
	 */
	private int getPageFromTitle(String title) {
		try {
			return Integer.parseInt(title.substring(title.indexOf("Page ") + 5, title.indexOf(")")));
		} catch (Exception e) {
			return 1;
		}
	}
}
