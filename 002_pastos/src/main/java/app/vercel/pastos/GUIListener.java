/*
 * Builds a chest menu of teleport destinations from the GUI.worlds config section and turns clicks
 * in it into random-teleport requests. openGUI places one item per world entry at its configured
 * slot. onInventoryClick recognises the menu only by comparing the view title with the configured
 * title parsed the same way, then maps the clicked slot back to a world key for the RTPManager.
 */
package app.vercel.pastos;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GUIListener implements Listener {

	private final PastaRTP plugin;

	public GUIListener(PastaRTP plugin) {
		this.plugin = plugin;
	}

	public void openGUI(Player player) {
		// Clamps the row count to 1..6 so the size is a legal multiple of 9, e.g. 8 rows gives 54
		// slots and 0 gives 9.
		int rows = Math.min(6, Math.max(1, plugin.getConfig().getInt("GUI.chest-rows", 3)));
		String titleRaw = plugin.getConfig().getString("GUI.title", "&6Random Teleport");
		Component titleComponent = MessageUtils.parse(titleRaw);

		Inventory gui = Bukkit.createInventory(player, rows * 9, titleComponent);

		ConfigurationSection worlds = plugin.getConfig().getConfigurationSection("GUI.worlds");
		if (worlds != null) {
			for (String key : worlds.getKeys(false)) {
				ConfigurationSection w = worlds.getConfigurationSection(key);
				if (w == null) continue;

				int slot = w.getInt("slot", 0);
				String itemMatName = w.getString("item", "GRASS_BLOCK");
				String name = w.getString("name", "");
				List<String> loreLines = w.getStringList("lore");

				Material mat = Material.matchMaterial(itemMatName);
				// An unrecognised material name falls back to paper instead of leaving the entry
				// out.
				if (mat == null) mat = Material.PAPER;

				ItemStack item = new ItemStack(mat);
				ItemMeta meta = item.getItemMeta();
				if (meta != null) {
					meta.displayName(MessageUtils.parse(name));
					List<Component> loreComponents = new ArrayList<>();
					for (String line : loreLines) {
						loreComponents.add(MessageUtils.parse(line));
					}
					meta.lore(loreComponents);
					item.setItemMeta(meta);
				}
				// Out-of-range slots are dropped silently, and entries sharing a slot overwrite
				// each other, so the later key wins.
				if (slot >= 0 && slot < gui.getSize()) {
					gui.setItem(slot, item);
				}
			}
		}

		player.openInventory(gui);
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		if (!(event.getWhoClicked() instanceof Player player)) return;

		String titleRaw = plugin.getConfig().getString("GUI.title", "&6Random Teleport");
		Component titleComponent = MessageUtils.parse(titleRaw);

		// Title equality is the only test for this menu, so any view showing the same parsed title
		// is handled as the menu.
		if (!event.getView().title().equals(titleComponent)) return;
		// Every click in the menu is cancelled, even on empty slots, so items can't be taken out.
		event.setCancelled(true);
		// Only the menu's own slots map to worlds, not the same slot numbers in the player's inventory.
		if (event.getClickedInventory() == event.getView().getBottomInventory()) return;

		ItemStack currentItem = event.getCurrentItem();
		if (currentItem == null || currentItem.getType() == Material.AIR) return;

		int clickedSlot = event.getSlot();
		ConfigurationSection worlds = plugin.getConfig().getConfigurationSection("GUI.worlds");
		if (worlds == null) return;

		for (String key : worlds.getKeys(false)) {
			int slot = worlds.getInt(key + ".slot", -1);
			if (slot == clickedSlot) {
				player.closeInventory();
				plugin.getRtpManager().startRTP(player, key);
				break;
			}
		}
	}
}
