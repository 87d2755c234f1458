/*
 * Drives MeiMeiShop end to end with its Vault economy. start resets the output, builds a Server on
 * a fresh plugins folder, optionally leaving plugins out, and returns the loaded shop. run feeds
 * console lines through Console.run and returns what that batch printed. selected pulls the amount
 * and price from slot 13 of a buying menu. The checks cover the Vault dependency, the menus and
 * their paging, item data, amount limits, payment and inventory room.
 */
package app.vercel.pastos.meimeishop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Runs MeiMeiShop on the stand-in server and its Vault economy through the console lines, as the
 * README's start command does.
 */
class MeiMeiShopTest {

    private static final String PREFIX = "§x§F§F§B§6§C§1§lᴍᴇɪᴍᴇɪ §8» ";
    private static final String PRICE = "lore [§fBuy Price: §x§4§F§F§7§5§0$";
    private static final String HELP = "[Alice] chat: §x§F§F§B§6§C§1§lᴍᴇɪᴍᴇɪsʜᴏᴘ\n"
            + "[Alice] chat: §f/shop §7- opens the shop\n"
            + "[Alice] chat: §f/shop reload §7- reloads the configuration\n";

    @TempDir
    File plugins;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    private MeiMeiShop start(String... without) throws Exception {
        // Reset first because startNeedsVault reads out directly after start and wants only this
        // start's lines.
        out.reset();
        server = new Server(new PrintStream(out, true, StandardCharsets.UTF_8), plugins, List.of(without));
        return (MeiMeiShop) server.load(getClass().getClassLoader());
    }

    /** Runs console lines and gives what they printed. */
    private String run(String... lines) {
        out.reset();
        for (String line : lines) {
            Console.run(server, line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The amount and price of the item in the buying menu, as "x16 $80". */
    private static String selected(String shown) {
        // Matches the slot 13 line: amount after x, the quoted price start, then digits with
        // commas up to ]. With no match the whole text comes back, so a failed assertEquals shows
        // it.
        Matcher item = Pattern.compile("  13: \\S+ x(\\d+) " + Pattern.quote(PRICE) + "([\\d,]+)]").matcher(shown);
        return item.find() ? "x" + item.group(1) + " $" + item.group(2) : shown;
    }

    @Test
    void startNeedsVault() throws Exception {
        MeiMeiShop shop = start("Vault");
        assertEquals("[MeiMeiShop] Disabled due to no Vault dependency found!\n", out.toString(StandardCharsets.UTF_8));
        assertFalse(shop.isEnabled());
        assertEquals("[Alice] chat: Unknown command: shop\n", run("join Alice", "Alice /shop"));

        assertTrue(start().isEnabled());
        assertTrue(run("join Alice", "Alice /shop").startsWith("[Alice] opens"));
    }

    @Test
    void shopOpensTheMainMenuForPlayersOnly() throws Exception {
        start();
        assertEquals("[Alice] opens \"§x§F§F§B§6§C§1ѕʜᴏᴘ\" (27 slots)\n"
                + "  11: GRASS_BLOCK x1 \"§aʙʟᴏᴄᴋs\" lore [§7Click to browse]\n"
                + "  13: DIAMOND_SWORD x1 \"§cᴄᴏᴍʙᴀᴛ\" lore [§7Click to browse]\n"
                + "  15: BOOK x1 \"§eʜᴇʟᴘ\" lore [§7Shows the commands]\n", run("join Alice", "Alice /shop"));
        assertEquals("[CONSOLE] chat: Only players can execute this command!\n", run("/shop"));
    }

    @Test
    void reloadIsForOpsAndAnyOtherArgumentShowsHelp() throws Exception {
        start();
        assertEquals("[Alice] chat: " + PREFIX + "§aConfiguration reloaded successfully!\n", run("join Alice", "op Alice", "Alice /shop reload"));
        assertEquals("[Bob] chat: " + PREFIX + "§cNo Permission.\n", run("join Bob", "Bob /shop reload"));
        assertEquals(HELP, run("Alice /shop anything"));
    }

    @Test
    void categoriesOpenPagedViewsOrRunTheirCommand() throws Exception {
        start();
        run("join Alice", "Alice /shop");
        String page1 = run("click Alice 11");
        assertTrue(page1.contains("[Alice] opens \"§aʙʟᴏᴄᴋs (Page 1)\" (27 slots)"));
        assertTrue(page1.contains("  9: STONE x1 " + PRICE + "2]"));
        assertTrue(page1.contains("  11: END_STONE x1 " + PRICE + "80]"));
        assertTrue(page1.contains("  22: RED_STAINED_GLASS_PANE") && page1.contains("  26: ARROW x1 \"§3ɴᴇxᴛ ᴘᴀɢᴇ\""));
        // Page 1 has no previous arrow at 18; 22 leads back to the main menu and 26 to the next
        // page.
        assertFalse(page1.contains("  18: "));

        String page2 = run("click Alice 26");
        assertTrue(page2.contains("(Page 2)") && page2.contains("  9: OAK_LOG x1 " + PRICE + "8]"));
        assertTrue(page2.contains("  18: ARROW x1 \"§3ᴘʀᴇᴠɪᴏᴜs ᴘᴀɢᴇ\"") && !page2.contains("  26: "));
        assertTrue(run("click Alice 18").contains("(Page 1)"));
        assertTrue(run("click Alice 22").contains("ѕʜᴏᴘ\" (27 slots)"));

        assertEquals("[Alice] sound: UI_BUTTON_CLICK\n[Alice] inventory closed\n" + HELP, run("click Alice 15"));
    }

    @Test
    void itemsCarryTheirEnchantmentsStoredEnchantmentsAndArrowEffects() throws Exception {
        start();
        String combat = run("join Alice", "Alice /shop", "click Alice 13");
        assertTrue(combat.contains("  9: DIAMOND_SWORD x1 " + PRICE + "500] enchantments {SHARPNESS=5, UNBREAKING=3}"));
        assertTrue(combat.contains("  10: ENCHANTED_BOOK x1 " + PRICE + "250] stored enchantments {MENDING=1}"));
        assertTrue(combat.contains("  11: TIPPED_ARROW x1 " + PRICE + "10] potion POISON effects [PotionEffect[type=GLOWING, duration=200, amplifier=0]]"));
    }

    @Test
    void theBuyingMenuKeepsTheAmountWithinOneAndAStack() throws Exception {
        start();
        run("join Alice", "Alice /shop", "click Alice 11");
        String buying = run("click Alice 11");
        assertTrue(buying.contains("[Alice] opens \"ʙᴜʏɪɴɢ ᴇɴᴅ sᴛᴏɴᴇ\" (27 slots)"));
        // End stone costs 5 each and opens at 16, so 16 x 5 = 80.
        assertEquals("x16 $80", selected(buying));
        // Slot 15 adds 1, 16 adds 10 and 17 jumps to a full stack: 17, 27, then 64 for $320.
        assertEquals("x17 $85", selected(run("click Alice 15")));
        assertEquals("x27 $135", selected(run("click Alice 16")));
        assertEquals("x64 $320", selected(run("click Alice 17")));
        // At 64, adding more only plays the click; the menu is not reopened.
        assertEquals("[Alice] sound: UI_BUTTON_CLICK\n".repeat(2), run("click Alice 15", "click Alice 16"));
        // Slot 11 takes 1, 10 takes 10 and 9 drops to 1: 63, 53, then 1 for $5.
        assertEquals("x63 $315", selected(run("click Alice 11")));
        assertEquals("x53 $265", selected(run("click Alice 10")));
        assertEquals("x1 $5", selected(run("click Alice 9")));
        assertEquals("[Alice] sound: UI_BUTTON_CLICK\n".repeat(2), run("click Alice 11", "click Alice 10"));

        // Slot 21 goes back to the category, where 26 moves to page 2.
        String page2 = run("click Alice 21", "click Alice 26");
        assertTrue(run("click Alice 9").contains("ʙᴜʏɪɴɢ ᴏᴀᴋ ʟᴏɢ"));
        // Back from an item opened on page 2 returns to page 2.
        assertTrue(run("click Alice 21").contains("(Page 2)"), page2);

        run("click Alice 22", "click Alice 13");
        String sword = run("click Alice 9");
        assertEquals("x1 $500", selected(sword));
        // The sword opens at 1 for $500 and has no +1 or -1 buttons at 15 and 11.
        assertFalse(sword.contains("  15: ") || sword.contains("  11: "));
    }

    @Test
    void buyingWithdrawsThePriceAndGivesTheItem() throws Exception {
        start();
        run("join Alice", "money Alice 1000", "Alice /shop", "click Alice 13", "click Alice 9");
        assertEquals("[Alice] chat: §aYou bought §f1x Diamond Sword §afor §x§4§F§F§7§5§0$500§a.\n"
                + "[Alice] action bar: §aYou bought §f1x Diamond Sword §afor §x§4§F§F§7§5§0$500§a.\n"
                + "[Alice] sound: ENTITY_PLAYER_LEVELUP\n", run("click Alice 23"));
        // 1000 less the 500 price leaves 500, and the sword arrives with its enchantments.
        assertEquals("[Alice] inventory, balance 500.0\n  0: DIAMOND_SWORD x1 enchantments {SHARPNESS=5, UNBREAKING=3}\n", run("inv Alice"));

        assertEquals("[Alice] chat: §cYou do not have enough money!\n"
                + "[Alice] action bar: §cYou do not have enough money!\n"
                + "[Alice] sound: ENTITY_VILLAGER_NO\n", run("money Alice 499", "click Alice 23"));
        assertTrue(run("inv Alice").startsWith("[Alice] inventory, balance 499.0\n"));
    }

    @Test
    void aPurchaseNeedsRoomInStacksOfTheSameItemOrEmptySlots() throws Exception {
        start();
        // 2300 stone fills 35 stacks of 64 (2240) and leaves 60 in one more slot, so only 4 more
        // fit.
        run("join Alice", "money Alice 1000", "give Alice STONE 2300", "Alice /shop", "click Alice 11", "click Alice 9");
        String full = "[Alice] chat: §cYour inventory is full!\n";
        // Stone opens at 1 here, so four +1 clicks ask for 5, one more than fits.
        assertTrue(run("click Alice 15", "click Alice 15", "click Alice 15", "click Alice 15", "click Alice 23").contains(full));
        // Dropping to 4 fits; at 2 each, the $8 cost leaves 992.
        assertTrue(run("click Alice 11", "click Alice 23").contains("You bought §f4x Stone"));
        // Now there is no room for 4 more.
        assertTrue(run("click Alice 23").contains(full));
        assertTrue(run("inv Alice").startsWith("[Alice] inventory, balance 992.0\n"));

        // The 35 stone stacks plus the ten tipped arrows from give leave no free slot, and those
        // arrows do not count as the shop's poison arrow, so the purchase fails and nothing is
        // charged.
        run("join Bob", "money Bob 1000", "give Bob TIPPED_ARROW 10", "give Bob STONE 2240", "Bob /shop", "click Bob 13", "click Bob 11");
        assertTrue(run("click Bob 23").contains("[Bob] chat: §cYour inventory is full!"));
        assertTrue(run("inv Bob").startsWith("[Bob] inventory, balance 1000.0\n"));
    }

    @Test
    void pricesShowWholeDollarsAndItemsThatFailToParseTakeNoSlot() throws Exception {
        start();
        File config = new File(plugins, "MeiMeiShop/config.yml");
        // Inserts STONEE, which fails to parse as an item, ahead of a STONE priced 1234.99.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("STONE: 2", "STONEE: 3\n        STONE: 1234.99"));
        String blocks = run("join Alice", "op Alice", "Alice /shop reload", "Alice /shop", "click Alice 11");
        // 1234.99 shows as 1,234: cents are dropped, not rounded, and a thousands comma is added.
        // STONEE took no slot, so STONE is still at 9.
        assertTrue(blocks.contains("  9: STONE x1 " + PRICE + "1,234]"), blocks);
        assertTrue(run("click Alice 10").contains("ʙᴜʏɪɴɢ ᴅɪʀᴛ"));
    }
}
