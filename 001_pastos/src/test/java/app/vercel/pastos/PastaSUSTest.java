/*
 * Drives PastaSUS end to end: start builds a Server on a fresh plugins folder and loads the
 * plugin, and run feeds console lines through Console.run and returns what that batch printed.
 * Both write into the one out buffer, which run clears first and start does not. Callers reset it
 * themselves when earlier startup text would spoil a check.
 */
package app.vercel.pastos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.vercel.pastos.gui.SusGUI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Runs PastaSUS on the stand-in server through its console lines, as the README's start command does.
 */
class PastaSUSTest {

	private static final String PREFIX = "§x§F§F§5§5§5§5§lᴘᴀsᴛᴀsᴜs §8» §7";

	@TempDir
	File plugins;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	/**
	 * Names in without are plugins the server leaves out; start("GrimAC") shows the hook falling
	 * back to Vulcan.
	 */
	private String start(String... without) throws Exception {
		server = new Server(new PrintStream(out, true, StandardCharsets.UTF_8), plugins, List.of(without));
		server.load(getClass().getClassLoader());
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Runs console lines and gives what they printed. */
	private String run(String... lines) {
		out.reset();
		for (String line : lines) {
			Console.run(server, line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	@BeforeEach
	void sortNewestFirst() {
		// sortByMostRecent is static and slot 39 toggles it, so it is reset to keep
		// newest-flag-first order.
		SusGUI.sortByMostRecent = true;
	}

	/** Alice, an op, spectates Bob, who stands at 10.5 64 10.5. */
	private String spectateBob() {
		// Callers join and op Alice first; Bob is the only flagged player, so his head sits at
		// slot 0.
		run("join Bob", "move Bob 10.5 64 10.5", "flag vulcan Bob Speed", "Alice /sus");
		return run("click Alice 0");
	}

	@Test
	void startHooksIntoTheConfiguredAntiCheat() throws Exception {
		assertTrue(start().contains("[PastaSUS] Hooked into Vulcan!"));

		File config = new File(plugins, "PastaSUS/config.yml");
		Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("anti-cheat-mode: VULCAN", "anti-cheat-mode: grim"));
		out.reset();
		assertTrue(start().contains("[PastaSUS] Hooked into GrimAC!"));
		// Without these resets the Vulcan line from the first start would stay in out, and the
		// last check would pass with no new hook.
		out.reset();
		assertTrue(start("GrimAC").contains("[PastaSUS] Hooked into Vulcan!"));
	}

	@Test
	void flagsAreCountedPerPlayerAndCheck() throws Exception {
		start();
		// Dave never joins, so his grim flag yields no head; Bob's two Speed flags fold into one
		// lore line counting 2x.
		String shown = run("join Alice", "op Alice", "join Bob", "join Carol", "flag vulcan Bob Speed", "flag vulcan Bob Speed",
				"flag grim Carol Reach", "flag grim Dave Fly", "Alice /sus");

		assertTrue(shown.contains("\"§cBob\" lore [§5§oFlag: Speed 2x, §eClick to teleport in spectator]"));
		assertTrue(shown.contains("\"§cCarol\" lore [§5§oFlag: Reach 1x, §eClick to teleport in spectator]"));
		assertFalse(shown.contains("Dave"));
	}

	@Test
	void susOpensTheListForStaffOnly() throws Exception {
		start();
		run("join Alice", "op Alice", "join Bob", "flag vulcan Bob Speed");

		String shown = run("Alice /sus");
		assertTrue(shown.contains("[Alice] opens \"ᴘᴀsᴛᴀsᴜs (Page 1)\" (45 slots)"));
		assertTrue(shown.contains("  0: PLAYER_HEAD x1 \"§cBob\""));
		// The bottom row of the 45 slots holds the controls: arrows at 36 and 44, sort at 39,
		// refresh at 40, clear at 41.
		for (String control : List.of("36: ARROW x1 \"§ePrevious Page\"", "39: OAK_SIGN", "40: NETHER_STAR", "41: ANVIL", "44: ARROW x1 \"§eNext Page\"")) {
			assertTrue(shown.contains("  " + control), control);
		}
		assertEquals("[CONSOLE] chat: This command can only be executed by a player.\n", run("/sus"));
		assertEquals("[Carol] chat: You do not have permission to use this command.\n", run("join Carol", "Carol /sus"));
	}

	@Test
	void pagesHold36HeadsAndTheControlsMoveBetweenThem() throws Exception {
		start();
		run("join Alice", "op Alice");
		// 37 flagged players: page 1 fills slots 0 to 35 with 36 heads, and the 37th lands on page
		// 2.
		for (int i = 1; i <= 37; i++) {
			run("join P" + i, "flag vulcan P" + i + " Speed");
		}
		String page1 = run("Alice /sus");
		assertTrue(page1.contains("  35: PLAYER_HEAD"));
		assertEquals(36, page1.split("PLAYER_HEAD").length - 1);

		String page2 = run("click Alice 44");
		assertTrue(page2.contains("[Alice] sound: ITEM_BOOK_PAGE_TURN"));
		assertTrue(page2.contains("(Page 2)"));
		assertEquals(1, page2.split("PLAYER_HEAD").length - 1);

		// Next still moves on from the last filled page, giving an empty page 3 that keeps its
		// arrow.
		String page3 = run("click Alice 44");
		assertTrue(page3.contains("(Page 3)") && page3.contains("  44: ARROW"));
		assertFalse(page3.contains("PLAYER_HEAD"));

		assertTrue(run("click Alice 36", "click Alice 36").contains("(Page 1)"));
		assertEquals("", run("click Alice 36"));

		String refreshed = run("click Alice 40");
		assertTrue(refreshed.contains("[Alice] sound: UI_TOAST_CHALLENGE_COMPLETE"));
		assertTrue(refreshed.contains("(Page 1)"));
	}

	@Test
	void sortingSwitchesBetweenNewestFlagAndMostFlags() throws Exception {
		start();
		run("join Alice", "op Alice", "join Bob", "join Carol", "flag vulcan Bob Speed", "flag vulcan Bob Fly");
		// Five milliseconds make Carol's flag the newer one, so newest-first puts Carol at slot 0
		// while most-flags puts Bob, with two, there.
		Thread.sleep(5);
		run("flag vulcan Carol Speed");

		assertTrue(run("Alice /sus").contains("  0: PLAYER_HEAD x1 \"§cCarol\""));
		assertTrue(run("click Alice 39").contains("  0: PLAYER_HEAD x1 \"§cBob\""));
		assertTrue(run("click Alice 39").contains("  0: PLAYER_HEAD x1 \"§cCarol\""));
	}

	@Test
	void aSecondClickWithinThreeSecondsClearsTheList() throws Exception {
		start();
		run("join Alice", "op Alice", "join Bob", "flag vulcan Bob Speed", "Alice /sus");

		assertEquals("[Alice] chat: " + PREFIX + "§eClick again within 3 seconds to clear the list.\n", run("click Alice 41"));
		// 3.1 seconds passes the three-second window, so this click asks again rather than
		// clearing.
		Thread.sleep(3100);
		assertTrue(run("click Alice 41").contains("Click again within 3 seconds"));

		String cleared = run("click Alice 41");
		assertTrue(cleared.contains("[Alice] chat: " + PREFIX + "§aThe flag list was cleared."));
		assertTrue(cleared.contains("(Page 1)"));
		assertFalse(cleared.contains("PLAYER_HEAD"));
	}

	@Test
	void aHeadClickSpectatesThatPlayerWhileOnline() throws Exception {
		start();
		run("join Alice", "op Alice", "join Bob", "flag vulcan Bob Speed", "quit Bob", "Alice /sus");
		assertEquals("", run("click Alice 0"));

		assertEquals("[Alice] game mode: SPECTATOR\n"
				+ "[Alice] teleported to world 10.5 64.0 10.5\n"
				+ "[Alice] chat: " + PREFIX + "§aNow spectating §eBob§a. Type /sus to come back.\n"
				+ "[Alice] inventory closed\n", spectateBob());
	}

	@Test
	void aSpectatorIsKeptWithin50BlocksOfTheTarget() throws Exception {
		start();
		run("join Alice", "op Alice");
		spectateBob();

		// Bob moves from 10.5 to 60.5, exactly 50 blocks, and the check run by wait 20 leaves
		// Alice alone.
		assertEquals("", run("move Bob 60.5 64 10.5", "wait 20"));
		// At 60.6 he is 50.1 blocks away, past the limit, so Alice is teleported to him.
		assertEquals("[Alice] teleported to world 60.6 64.0 10.5\n"
				+ "[Alice] chat: " + PREFIX + "§eYou were brought back to §cBob§e.\n", run("move Bob 60.6 64 10.5", "wait 20"));
		assertTrue(run("move Bob 0.5 40 0.5 world_nether", "wait 20").contains("[Alice] teleported to world_nether 0.5 40.0 0.5"));
	}

	@Test
	void spectatingEndsWithTheTargetTheGameModeOrSus() throws Exception {
		start();
		run("join Alice", "op Alice");
		String restored = "[Alice] game mode: SURVIVAL\n[Alice] teleported to world 0.5 64.0 0.5\n";
		String lost = "[Alice] chat: " + PREFIX + "§cYour target is gone; you are back where you were.\n";

		spectateBob();
		assertEquals(restored + lost, run("quit Bob", "wait 20"));

		spectateBob();
		// Switching Alice to creative counts as losing the target: survival and her old spot come
		// back with the lost message.
		assertEquals("[Alice] game mode: CREATIVE\n" + restored + lost, run("gamemode Alice CREATIVE", "wait 20"));

		spectateBob();
		// /sus ends it without the lost message, and no later check fires.
		assertEquals(restored, run("Alice /sus"));
		assertEquals("", run("wait 20"));

		spectateBob();
		// Alice quitting while spectating prints nothing; the restore happens once she joins again
		// and the check runs.
		assertEquals("", run("quit Alice", "wait 20"));
		assertEquals(restored + lost, run("join Alice", "wait 20"));
	}

	@Test
	void colorizeTurnsHexAndLegacyCodesIntoColours() {
		// &#RRGGBB becomes §x with each hex digit prefixed by §, and &l becomes §l.
		assertEquals("§x§F§F§5§5§5§5§lHi §x§F§F§5§5§5§5again", PastaSUS.colorize("&#FF5555&lHi &#FF5555again"));
		assertEquals("§x§a§b§c§d§e§f&#12345", PastaSUS.colorize("&#abcdef&#12345"));
	}
}
