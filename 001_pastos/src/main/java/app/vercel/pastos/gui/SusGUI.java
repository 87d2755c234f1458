/*
 * Builds the paged chest view of flagged players that GUIListener drives. openGUI sorts the
 * flagged UUIDs either by latest flag time or by total flags, fills up to 36 head slots for the
 * requested page, and puts the control items in the bottom row. Each inventory it creates is
 * registered so that isSusGUI can recognise clicks on it later.
 */
package app.vercel.pastos.gui;

import app.vercel.pastos.PastaSUS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class SusGUI {

	/**
	 * Flipped by the sorting button; it is static, so one viewer's toggle changes the order for
	 * everyone.
	 */
	public static boolean sortByMostRecent = true;

	/**
	 * Weak keys let inventories that are no longer referenced drop out without explicit removal;
	 * the synchronized wrapper guards the WeakHashMap, which is not thread-safe on its own.
	 */
	private static final Set<Inventory> openedGUIs = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

	public static boolean isSusGUI(Inventory inventory) {
		return inventory != null && openedGUIs.contains(inventory);
	}

	public static void openGUI(Player player, int page, PastaSUS plugin) {
		// GUIListener reads the page number back from this title, so the "(Page n)" form must
		// stay.
		String title = PastaSUS.colorize("ᴘᴀsᴛᴀsᴜs (Page " + page + ")");
		Inventory gui = Bukkit.createInventory(null, 45, title);

		// Only UUIDs that addFlag has recorded appear, each with at least one flag.
		List<UUID> players = new ArrayList<>(plugin.getFlaggedData().keySet());

		if (sortByMostRecent) {
			// Comparing b before a gives newest first; a player with no recorded time sorts as 0
			// and lands last.
			players.sort((a, b) -> Long.compare(plugin.getLastFlaggedTime().getOrDefault(b, 0L),
					plugin.getLastFlaggedTime().getOrDefault(a, 0L)));
		} else {
			// Highest total first, where the total sums the counts of all checks.
			players.sort((a, b) -> Integer.compare(getTotalFlags(plugin, b), getTotalFlags(plugin, a)));
		}

		int maxItemsPerPage = 36;
		// E.g. page 2 starts at list index 36 and shows up to index 71 in slots 0 to 35; a page
		// past the end leaves all head slots empty because the loop does not run.
		int startIndex = (page - 1) * maxItemsPerPage;
		int endIndex = Math.min(startIndex + maxItemsPerPage, players.size());

		for (int i = startIndex; i < endIndex; i++) {
			UUID uuid = players.get(i);
			OfflinePlayer target = Bukkit.getOfflinePlayer(uuid);
			Map<String, Integer> flags = plugin.getFlaggedData().get(uuid);

			ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
			SkullMeta meta = (SkullMeta) skull.getItemMeta();
			if (meta != null) {
				meta.setOwningPlayer(target);
				meta.setDisplayName(PastaSUS.colorize("&c" + target.getName()));

				List<String> lore = new ArrayList<>();
				for (Map.Entry<String, Integer> entry : flags.entrySet()) {
					lore.add(PastaSUS.colorize("&5&oFlag: " + entry.getKey() + " " + entry.getValue() + "x"));
				}
				lore.add(PastaSUS.colorize("&eClick to teleport in spectator"));

				meta.setLore(lore);
				skull.setItemMeta(meta);
			}
			// Slots are relative to the page, so heads always start at slot 0.
			gui.setItem(i - startIndex, skull);
		}

		// Control slots 36, 39, 40, 41 and 44 must match the slot numbers GUIListener checks.
		gui.setItem(36, createItem(Material.ARROW, "&ePrevious Page"));
		gui.setItem(39, createItem(Material.OAK_SIGN, "&3Sorting",
				Collections.singletonList("&7Click to sort between most recent flagged and highest flagged")));
		gui.setItem(40, createItem(Material.NETHER_STAR, "&eRefresh"));
		gui.setItem(41, createItem(Material.ANVIL, "&3Clear List", Collections.singletonList("&7Click 2x to Clear the list")));
		gui.setItem(44, createItem(Material.ARROW, "&eNext Page"));

		// Registered before opening, so the very first click is already recognised.
		openedGUIs.add(gui);
		player.openInventory(gui);
	}

	private static int getTotalFlags(PastaSUS plugin, UUID uuid) {
		return plugin.getFlaggedData().getOrDefault(uuid, Collections.emptyMap()).values().stream().mapToInt(Integer::intValue).sum();
	}

	private static ItemStack createItem(Material material, String name) {
		return createItem(material, name, null);
	}

	private static ItemStack createItem(Material material, String name, List<String> lore) {
		ItemStack item = new ItemStack(material);
		ItemMeta meta = item.getItemMeta();
		if (meta != null) {
			meta.setDisplayName(PastaSUS.colorize(name));
			if (lore != null)
				meta.setLore(lore.stream().map(PastaSUS::colorize).collect(Collectors.toList()));
			item.setItemMeta(meta);
		}
		return item;
	}
}
