/*
 * Runs a chest-menu shop for players, paid through the economy service found via Vault. The shop
 * command opens a main menu built from the configured categories. Clicking a category opens a
 * paged item list, and clicking an item opens a quantity menu where the purchase is confirmed.
 * Menus are told apart by their titles, and per-player state is kept in two UUID-keyed maps. The
 * category map is updated as category pages open and cleared on the main menu; the purchase map is
 * filled when an item is picked and emptied when the buying view closes.
 */
package app.vercel.pastos.meimeishop;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public final class MeiMeiShop extends JavaPlugin implements CommandExecutor, Listener {

    /**
     * Set once by setupEconomy during onEnable; executePurchase reads it for balance checks and
     * withdrawals.
     */
    private static Economy econ = null;
    /**
     * Matches "&#" followed by six hex digits, such as "&#4FF750", so color can turn it into a hex
     * chat color.
     */
    private final Pattern hexPattern = Pattern.compile("&#([A-Fa-f0-9]{6})");
    
    /**
     * One pending purchase per player, created by a click on a category item and removed when a
     * title starting with the small-caps buying text is closed.
     */
    private final Map<UUID, ShopSession> activeSessions = new HashMap<>();
    /**
     * Records which category and page each player last opened, so the click handler can rebuild
     * the expected title and map slots back to config entries.
     */
    private final Map<UUID, CategorySession> categorySessions = new HashMap<>();

    /**
     * Holds the parsed item (amount 1), the chosen quantity, the per-unit price and the category
     * it came from, so cancel can return to that category.
     */
    private static class ShopSession {
        ItemStack baseItem;
        int amount;
        double basePrice;
        String category;

        ShopSession(ItemStack baseItem, int amount, double basePrice, String category) {
            this.baseItem = baseItem;
            this.amount = amount;
            this.basePrice = basePrice;
            this.category = category;
        }
    }

    /**
     * Category key as written in the config plus the 1-based page number shown in the title.
     */
    private static class CategorySession {
        String category;
        int page;

        CategorySession(String category, int page) {
            this.category = category;
            this.page = page;
        }
    }

    @Override
    public void onEnable() {
        // The config is written before the economy check, so it exists on disk even when the
        // plugin then disables itself.
        saveDefaultConfig();
        if (!setupEconomy()) {
            getLogger().severe("Disabled due to no Vault dependency found!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // Command and listener are registered only after the economy is found, so no menu can run
        // with econ still null.
        Objects.requireNonNull(getCommand("shop")).setExecutor(this);
        getServer().getPluginManager().registerEvents(this, this);
    }

    private boolean setupEconomy() {
        // Vault must be installed and some plugin must have registered an Economy provider; either
        // missing makes onEnable disable the plugin.
        if (getServer().getPluginManager().getPlugin("Vault") == null) return false;
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) return false;
        econ = rsp.getProvider();
        return econ != null;
    }

    private String color(String message) {
        if (message == null) return "";
        // Each hex code is swapped and the matcher rebuilt on the changed string; for
        // "&#4FF750$5", substring(1) gives "#4FF750", which ChatColor.of turns into the hex color
        // code. Remaining "&" codes are translated afterwards.
        Matcher matcher = hexPattern.matcher(message);
        while (matcher.find()) {
            String color = message.substring(matcher.start(), matcher.end());
            message = message.replace(color, ChatColor.of(color.substring(1)).toString());
            matcher = hexPattern.matcher(message);
        }
        return org.bukkit.ChatColor.translateAlternateColorCodes('&', message);
    }

    private void playConfigSound(Player player, String configPath, String volumePath) {
        try {
            // A missing or unknown sound name makes valueOf throw, and the catch silently skips
            // the sound; volume falls back to 0.5.
            Sound sound = Sound.valueOf(getConfig().getString(configPath));
            float volume = (float) getConfig().getDouble(volumePath, 0.5);
            player.playSound(player.getLocation(), sound, volume, 1);
        } catch (Exception ignored) {}
    }

    private void playSoundDirect(Player player, String soundName, float volume) {
        try {
            Sound sound = Sound.valueOf(soundName);
            player.playSound(player.getLocation(), sound, volume, 1);
        } catch (Exception ignored) {}
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The shop is chest menus only, so console senders get a message and nothing else.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can execute this command!");
            return true;
        }
        
        // --- RELOAD COMMAND ---
        if (args.length > 0) {
            // Any first argument other than "reload" shows the help lines, so "/shop foo" prints
            // help.
            if (args[0].equalsIgnoreCase("reload")) {
                if (!player.hasPermission("meimeishop.reload")) {
                    player.sendMessage(color(getConfig().getString("prefix") + "&cNo Permission."));
                    return true;
                }
                reloadConfig();
                player.sendMessage(color(getConfig().getString("prefix") + "&aConfiguration reloaded successfully!"));
                return true;
            }
            showHelp(player);
            return true;
        }

        openMainMenu(player);
        return true;
    }

    private void showHelp(Player player) {
        for (String line : getConfig().getStringList("help-message")) {
            player.sendMessage(color(line));
        }
    }

    private void openMainMenu(Player player) {
        // Clearing the category state means a later click cannot be matched to a stale category
        // page.
        categorySessions.remove(player.getUniqueId());
        String title = color(getConfig().getString("gui-titles.main", "ѕʜᴏᴘ"));
        Inventory inv = Bukkit.createInventory(null, 27, title);
        
        ConfigurationSection categories = getConfig().getConfigurationSection("categories");
        if (categories != null) {
            for (String key : categories.getKeys(false)) {
                try {
                    // Each category needs a valid material name; a bad or missing one makes
                    // valueOf throw and that category is left out of the menu.
                    Material mat = Material.valueOf(categories.getString(key + ".material"));
                    int slot = categories.getInt(key + ".slot");
                    String displayName = categories.getString(key + ".display-name");
                    String lore = categories.getString(key + ".lore");
                    inv.setItem(slot, createGuiItem(mat, displayName, lore));
                } catch (Exception ignored) {}
            }
        }
        player.openInventory(inv);
    }

    // --- ENCHANTMENT PARSING HELPER ---
    private Enchantment parseEnchantment(String name) {
        // Tries the namespaced key first, so "sharpness" becomes minecraft:sharpness, then falls
        // back to the Bukkit constant name in upper case; returns null if both fail.
        Enchantment enchant = Enchantment.getByKey(NamespacedKey.minecraft(name.toLowerCase()));
        if (enchant != null) return enchant;
        return Enchantment.getByName(name.toUpperCase());
    }

    // --- ADVANCED ITEM PARSER ---
    private ItemStack parseConfigItem(ConfigurationSection itemsSection, String key) {
        Material mat;
        double price = 0;
        Map<Enchantment, Integer> enchants = new HashMap<>();
        List<String> arrowEffects = new ArrayList<>();
        
        // Two config shapes are accepted: "STONE: 5" gives a plain price, while a section holds
        // price, enchantments and arrow-effects. In both cases the key itself must be a material
        // name, or valueOf throws to the caller.
        if (itemsSection.isConfigurationSection(key)) {
            ConfigurationSection sec = itemsSection.getConfigurationSection(key);
            if (sec == null) return null;
            mat = Material.valueOf(key.toUpperCase());
            price = sec.getDouble("price", 0);
            
            // Parse Custom Enchantments
            ConfigurationSection enchSec = sec.getConfigurationSection("enchantments");
            if (enchSec != null) {
                for (String enchKey : enchSec.getKeys(false)) {
                    Enchantment ench = parseEnchantment(enchKey);
                    if (ench != null) enchants.put(ench, enchSec.getInt(enchKey));
                }
            }
            
            // Parse Arrow Effects
            if (sec.contains("arrow-effects")) {
                arrowEffects = sec.getStringList("arrow-effects");
            }
        } else {
            mat = Material.valueOf(key.toUpperCase());
            price = itemsSection.getDouble(key);
        }

        // Transform standard arrows to Tipped Arrows if effects are defined
        if (mat == Material.ARROW && !arrowEffects.isEmpty()) {
            mat = Material.TIPPED_ARROW;
        }
        
        // Create base item
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            // Apply Enchantments
            if (!enchants.isEmpty()) {
                // Enchanted books keep enchantments as stored enchants; other items get them
                // applied directly. The true flag lets levels go past the normal maximum.
                if (meta instanceof EnchantmentStorageMeta bookMeta) {
                    enchants.forEach((e, lvl) -> bookMeta.addStoredEnchant(e, lvl, true));
                } else {
                    enchants.forEach((e, lvl) -> meta.addEnchant(e, lvl, true));
                }
            }
            // Apply Arrow Effects
            if (meta instanceof PotionMeta potionMeta) {
                for (String effectName : arrowEffects) {
                    String cleanName = effectName.toUpperCase().trim();
                    try {
                        PotionType potionType = PotionType.valueOf(cleanName);
                        potionMeta.setBasePotionType(potionType);
                    } catch (IllegalArgumentException e) {
                        PotionEffectType effectType = PotionEffectType.getByName(cleanName);
                        if (effectType != null) {
                            potionMeta.addCustomEffect(new PotionEffect(effectType, 200, 0), true);
                        }
                    }
                }
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    // Reads the price from either a plain value or a section's "price" entry
    private double getItemPrice(ConfigurationSection itemsSection, String key) {
        // Mirrors the two shapes parseConfigItem accepts; a section without price costs 0.
        if (itemsSection.isConfigurationSection(key)) {
            return itemsSection.getDouble(key + ".price", 0);
        }
        return itemsSection.getDouble(key);
    }

    private void openCategoryMenu(Player player, String category, int page) {
        // The category is looked up in lower case, so config keys must be lower case for a match.
        ConfigurationSection catSection = getConfig().getConfigurationSection("categories." + category.toLowerCase());
        if (catSection == null) return;
        
        categorySessions.put(player.getUniqueId(), new CategorySession(category, page));

        // The page number is appended to the title; onInventoryClick rebuilds this exact string to
        // recognise the menu, so the two must stay in step.
        String rawTitle = catSection.getString("gui-title", "ѕʜᴏᴘ - " + category);
        String title = color(rawTitle + " (Page " + page + ")");
        
        Inventory inv = Bukkit.createInventory(null, 27, title);

        // 1. Fixed Back Button (Slot 22)
        inv.setItem(22, createGuiItem(Material.RED_STAINED_GLASS_PANE, "&#fd0100ʙᴀᴄᴋ", "&fClick to return"));

        // 2. Populate middle row (Slots 9-17)
        ConfigurationSection itemsSection = catSection.getConfigurationSection("items.page" + page);
        // At most nine entries are shown, in slots 9 to 17. Entries that fail to parse are skipped
        // without using a slot, and anything past the ninth shown entry is not displayed.
        if (itemsSection != null) {
            int slot = 9;
            for (String key : itemsSection.getKeys(false)) {
                if (slot > 17) break;
                try {
                    ItemStack displayItem = parseConfigItem(itemsSection, key);
                    if (displayItem == null) continue;
                    
                    double price = getItemPrice(itemsSection, key);
                    
                    // If it's End Stone, show the price of 16 units in the main display
                    int amountDisplay = displayItem.getType() == Material.END_STONE ? 16 : 1;

                    ItemMeta meta = displayItem.getItemMeta();
                    if (meta != null) {
                        // The price line is appended after any existing lore.
                        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
                        if (lore == null) lore = new ArrayList<>();
                        lore.add(color("&fBuy Price: &#4FF750$" + formatPrice(price * amountDisplay)));
                        meta.setLore(lore);
                        displayItem.setItemMeta(meta);
                    }

                    inv.setItem(slot, displayItem);
                    slot++;
                } catch (Exception ignored) {}
            }
        }
        
        // 3. Pagination for Categories
        ConfigurationSection allPagesSection = catSection.getConfigurationSection("items");
        if (allPagesSection != null) {
            // Every key under items starting with "page" counts, so page1, page2 and page3 give
            // three pages. Navigation buttons appear only when there is more than one page.
            int totalPages = 0;
            for(String key : allPagesSection.getKeys(false)) {
                if(key.toLowerCase().startsWith("page")) totalPages++;
            }
            
            if (totalPages > 1) {
                // Previous goes in slot 18 from page 2 on, and next in slot 26 until the last
                // counted page; an invalid configured material throws here and stops the menu from
                // opening.
                if (page > 1) {
                    String prevName = getConfig().getString("navigation.previous-page.name", "&3ᴘʀᴇᴠɪᴏᴜs ᴘᴀɢᴇ");
                    String prevLore = getConfig().getString("navigation.previous-page.lore", "&fClick to go back");
                    Material prevMat = Material.valueOf(getConfig().getString("navigation.previous-page.material", "ARROW"));
                    inv.setItem(18, createGuiItem(prevMat, prevName, prevLore));
                }
                if (page < totalPages) {
                    String nextName = getConfig().getString("navigation.next-page.name", "&3ɴᴇxᴛ ᴘᴀɢᴇ");
                    String nextLore = getConfig().getString("navigation.next-page.lore", "&fClick to go forward");
                    Material nextMat = Material.valueOf(getConfig().getString("navigation.next-page.material", "ARROW"));
                    inv.setItem(26, createGuiItem(nextMat, nextName, nextLore));
                }
            }
        }
        player.openInventory(inv);
    }

    private void updateQuantityMenu(Player player, Inventory inv, ShopSession session) {
        // Redraws the whole menu in place, so the open view keeps its title and the click handler
        // still finds it.
        inv.clear();
        // Worked example: 16 units at 2.5 each give 40.0, shown as "40".
        double totalCost = session.amount * session.basePrice;
        int maxStack = session.baseItem.getType().getMaxStackSize();
        
        // --- MAIN ITEM DISPLAY (Slot 13) ---
        ItemStack mainItem = session.baseItem.clone();
        // Shows the amount currently selected in the session
        mainItem.setAmount(session.amount); 

        ItemMeta meta = mainItem.getItemMeta();
        if (meta != null) {
            List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
            if (lore == null) lore = new ArrayList<>();
            lore.add(color("&fBuy Price: &#4FF750$" + formatPrice(totalCost)));
            meta.setLore(lore);
            mainItem.setItemMeta(meta);
        }
        inv.setItem(13, mainItem);

        // --- QUANTITY BUTTONS ---
        if (maxStack > 1) {
            // Subtract Buttons (Slots 9-11)
            inv.setItem(9, createGuiItem(Material.RED_STAINED_GLASS_PANE, "&cRemove " + maxStack, null));
            inv.setItem(10, createGuiItem(Material.RED_STAINED_GLASS_PANE, "&cRemove 10", null));
            inv.setItem(11, createGuiItem(Material.RED_STAINED_GLASS_PANE, "&cRemove 1", null));
            
            // Add Buttons (Slots 15-17)
            inv.setItem(15, createGuiItem(Material.LIME_STAINED_GLASS_PANE, "&aAdd 1", null));
            inv.setItem(16, createGuiItem(Material.LIME_STAINED_GLASS_PANE, "&aAdd 10", null));
            inv.setItem(17, createGuiItem(Material.LIME_STAINED_GLASS_PANE, "&aSet to " + maxStack, null));
        }

        // CANCEL AND CONFIRM
        inv.setItem(21, createGuiItem(Material.RED_STAINED_GLASS_PANE, "&#fd0100ᴄᴀɴᴄᴇʟ", "&fClick to cancel"));
        inv.setItem(23, createGuiItem(Material.LIME_STAINED_GLASS_PANE, "&#01fc01ᴄᴏɴꜰɪʀᴍ", "&fClick to buy"));
    }

    private void openQuantityMenu(Player player) {
        ShopSession session = activeSessions.get(player.getUniqueId());
        if(session == null) return;
        
        String name = formatSmallCaps(session.baseItem.getType().name().replace("_", " "));
        // The title begins with the same small-caps buying text that onInventoryClick and
        // onInventoryClose test with startsWith.
        Inventory inv = Bukkit.createInventory(null, 27, "ʙᴜʏɪɴɢ " + name);
        updateQuantityMenu(player, inv, session);
        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String title = event.getView().getTitle();
        // Recomputed on every click so a reload that changes the main title takes effect at once.
        String mainTitle = color(getConfig().getString("gui-titles.main", "ѕʜᴏᴘ"));
        
        CategorySession catSession = categorySessions.get(player.getUniqueId());
        boolean isCategoryGui = false;
        String matchingCategoryKey = null;
        
        if (catSession != null) {
            ConfigurationSection catSection = getConfig().getConfigurationSection("categories." + catSession.category.toLowerCase());
            if (catSection != null) {
                String rawTitle = catSection.getString("gui-title", "ѕʜᴏᴘ - " + catSession.category);
                // A category menu is recognised only if its title matches the player's recorded
                // category and page exactly.
                if (title.equals(color(rawTitle + " (Page " + catSession.page + ")"))) {
                    isCategoryGui = true;
                    matchingCategoryKey = catSession.category;
                }
            }
        }
        
        boolean isShop = title.equals(mainTitle) || isCategoryGui || title.startsWith("ʙᴜʏɪɴɢ");
        if (!isShop) return;
        
        // Every click in a shop menu is cancelled, so items can't be taken out of it.
        event.setCancelled(true);
        
        // Clicks in the player's own inventory are cancelled but otherwise ignored, which also
        // stops items being put into the shop.
        if (event.getClickedInventory() == event.getView().getBottomInventory()) return;
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        int slot = event.getSlot();

        // MAIN MENU CLICK
        if (title.equals(mainTitle)) {
            playConfigSound(player, "sounds.click", "sounds.click-volume");
            ConfigurationSection categories = getConfig().getConfigurationSection("categories");
            if (categories == null) return;
            for (String key : categories.getKeys(false)) {
                // The category whose configured slot equals the clicked slot wins. A non-empty
                // command closes the menu and runs as the player; otherwise the category opens at
                // page 1.
                if (categories.getInt(key + ".slot") == slot) {
                    
                    String commandToRun = categories.getString(key + ".command");
                    if (commandToRun != null && !commandToRun.isEmpty()) {
                        player.closeInventory();
                        player.performCommand(commandToRun);
                    } else {
                        openCategoryMenu(player, key, 1);
                    }
                    return;
                }
            }
            return;
        }

        // CATEGORY MENU CLICK
        if (isCategoryGui && matchingCategoryKey != null) {
            if (slot == 22) {
                playConfigSound(player, "sounds.click", "sounds.click-volume");
                openMainMenu(player);
                return;
            }
            // Page buttons respond only when the clicked item has the configured navigation
            // material, which is only drawn where a button was placed.
            if (slot == 18 && clicked.getType() == Material.valueOf(getConfig().getString("navigation.previous-page.material", "ARROW"))) {
                playSoundDirect(player, "ITEM_BOOK_PAGE_TURN", 1f);
                openCategoryMenu(player, matchingCategoryKey, catSession.page - 1);
                return;
            }
            if (slot == 26 && clicked.getType() == Material.valueOf(getConfig().getString("navigation.next-page.material", "ARROW"))) {
                playSoundDirect(player, "ITEM_BOOK_PAGE_TURN", 1f);
                openCategoryMenu(player, matchingCategoryKey, catSession.page + 1);
                return;
            }

            if (slot >= 9 && slot <= 17) {
                playConfigSound(player, "sounds.click", "sounds.click-volume");
                ConfigurationSection itemsSection = getConfig().getConfigurationSection("categories." + matchingCategoryKey + ".items.page" + catSession.page);
                if (itemsSection == null) return;

                // Walks the keys in the same order as the menu, so the third entry that parses
                // sits in slot 11.
                int index = 9;
                for (String key : itemsSection.getKeys(false)) {
                    // Entries that openCategoryMenu skipped take no slot here either.
                    ItemStack baseItem;
                    try {
                        baseItem = parseConfigItem(itemsSection, key);
                    } catch (Exception ignored) {
                        continue;
                    }
                    if (baseItem == null) continue;
                    if (index == slot) {
                        
                        double basePrice = getItemPrice(itemsSection, key);
                        
                        // If item is End Stone, force the initial session amount to 16. Else 1.
                        int initialAmount = baseItem.getType() == Material.END_STONE ? 16 : 1;

                        // Replaces any earlier pending purchase for this player.
                        activeSessions.put(player.getUniqueId(), new ShopSession(baseItem, initialAmount, basePrice, matchingCategoryKey));
                        openQuantityMenu(player);
                        return;
                    }
                    index++;
                }
            }
            return;
        }

        // ITEM BUYING MENU CLICK
        if (title.startsWith("ʙᴜʏɪɴɢ")) {
            ShopSession session = activeSessions.get(player.getUniqueId());
            if (session == null) return;
            int maxStack = session.baseItem.getType().getMaxStackSize();

            if (slot == 21) {
                playConfigSound(player, "sounds.click", "sounds.click-volume");
                int pageToReturn = 1;
                // Cancel returns to the page the player came from when the recorded category
                // matches; otherwise it falls back to page 1.
                if (catSession != null && catSession.category.equalsIgnoreCase(session.category)) {
                    pageToReturn = catSession.page;
                }
                openCategoryMenu(player, session.category, pageToReturn);
                return;
            }
            if (slot == 23) {
                executePurchase(player, session);
                // Refresh the menu after the purchase attempt
                updateQuantityMenu(player, event.getClickedInventory(), session);
                return; 
            }

            // Quantity adjusting buttons
            playConfigSound(player, "sounds.click", "sounds.click-volume");
            // Slot 9 resets to 1, slot 17 jumps to the max stack size, and slots 10 and 16 move by
            // ten within 1 and the max. With a max of 64, 60 plus ten gives 64, and 5 minus ten
            // gives 1. Slots 11 and 15 step by one within the same bounds; any other slot only
            // redraws.
            if (slot == 11 && session.amount > 1) session.amount--;
            else if (slot == 9) session.amount = 1;
            else if (slot == 10) session.amount = Math.max(1, session.amount - 10);
            else if (slot == 15 && session.amount < maxStack) session.amount++;
            else if (slot == 17) session.amount = maxStack;
            else if (slot == 16) session.amount = Math.min(maxStack, session.amount + 10);

            updateQuantityMenu(player, event.getClickedInventory(), session);
        }
    }

    private void executePurchase(Player player, ShopSession session) {
        // Inventory space is checked before money, so a full inventory never costs anything.
        double totalCost = session.amount * session.basePrice;
        
        if (!hasInventorySpace(player, session.baseItem, session.amount)) {
            String msg = color(getConfig().getString("notifications.inventory-full"));
            player.sendMessage(msg);
            player.sendActionBar(msg);
            playConfigSound(player, "sounds.purchase-unsuccessful", "sounds.purchase-unsuccessful-volume");
            return;
        }

        // Money is withdrawn before the item is added.
        if (econ.getBalance(player) >= totalCost) {
            econ.withdrawPlayer(player, totalCost);
            
            // The session item was parsed from the config, so it already carries its enchantments and effects.
            ItemStack boughtItem = session.baseItem.clone();
            boughtItem.setAmount(session.amount);
            player.getInventory().addItem(boughtItem);
            
            // The success text needs a configured message, and fills {amount}, {item} as
            // proper-case material name and {price} as whole units.
            String successfulMsg = color(getConfig().getString("notifications.purchase-successful")
                    .replace("{amount}", String.valueOf(session.amount))
                    .replace("{item}", formatProperCase(session.baseItem.getType().name()))
                    .replace("{price}", formatPrice(totalCost)));
            
            player.sendMessage(successfulMsg);
            player.sendActionBar(successfulMsg);
            playConfigSound(player, "sounds.purchase-successful", "sounds.purchase-successful-volume");
        } else {
            String msg = color(getConfig().getString("notifications.not-enough-money"));
            player.sendMessage(msg);
            player.sendActionBar(msg);
            playConfigSound(player, "sounds.purchase-unsuccessful", "sounds.purchase-unsuccessful-volume");
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Opening another menu from the buying menu closes this view too, so cancel also clears
        // the session.
        String title = event.getView().getTitle();
        if (title.startsWith("ʙᴜʏɪɴɢ")) {
            activeSessions.remove(event.getPlayer().getUniqueId());
        }
    }

    /**
     * Counts room for the item across the main storage slots and compares it with the requested
     * amount.
     */
    private boolean hasInventorySpace(Player player, ItemStack stack, int amount) {
        Material material = stack.getType();
        int freeSpace = 0;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item == null || item.getType() == Material.AIR) {
                // An empty slot can take a full stack, and a partial stack of the same item, meta
                // included, can take the remainder. For a 64-stack material, two empty slots and
                // one stack of 40 give 64 + 64 + 24 = 152. getStorageContents leaves out armor and off-hand
                // slots.
                freeSpace += material.getMaxStackSize();
            } else if (item.isSimilar(stack)) {
                freeSpace += (material.getMaxStackSize() - item.getAmount());
            }
        }
        return freeSpace >= amount;
    }

    /**
     * Builds a menu button with a colored name and a single colored lore line; a null name or lore
     * leaves that part unset.
     */
    private ItemStack createGuiItem(Material material, String name, String lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (name != null) meta.setDisplayName(color(name));
            if (lore != null) meta.setLore(Collections.singletonList(color(lore)));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createGuiItem(Material material, String name) {
        return createGuiItem(material, name, null);
    }

    private String formatPrice(double price) {
        // The price is cut to an int before formatting, so 1234.99 shows as "1,234".
        return NumberFormat.getNumberInstance(Locale.US).format((int) price);
    }

    /**
     * Lowercases the input and swaps each letter a to z for the character at the same index of the
     * second string; other characters such as spaces stay as they are.
     */
    private String formatSmallCaps(String input) {
        String normal = "abcdefghijklmnopqrstuvwxyz";
        String smallCaps = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘqʀsᴛᴜᴠᴡxʏᴢ";
        StringBuilder sb = new StringBuilder();
        for (char c : input.toLowerCase().toCharArray()) {
            int idx = normal.indexOf(c);
            if (idx != -1) sb.append(smallCaps.charAt(idx));
            else sb.append(c);
        }
        return sb.toString();
    }

    private String formatProperCase(String input) {
        StringBuilder sb = new StringBuilder();
        boolean nextTitleCase = true;
        // Underscores become spaces and the first letter of each word is title-cased, so
        // "END_STONE" becomes "End Stone".
        for (char c : input.replace("_", " ").toLowerCase().toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
