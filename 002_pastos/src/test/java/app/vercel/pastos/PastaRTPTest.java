/*
 * Drives PastaRTP end to end: start builds a Server on a fresh plugins folder and keeps the loaded
 * plugin so RTPManager can be called directly. run feeds console lines through Console.run and
 * returns what that batch printed. editConfig rewrites config.yml text, and tests then send /rtp
 * reload so the plugin reads it. The checks cover the world menu, world lookup, the countdown and
 * cooldown, landing spots, cancelling, reload, tab completion and a missing message.
 */
package app.vercel.pastos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.bukkit.World;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Runs PastaRTP on the stand-in server through its console lines, as the README's start command does.
 */
class PastaRTPTest {

	private static final String PREFIX = "§x§5§5§a§a§f§f§lʀᴛᴘ §8» ";
	private static final String SEARCHING = "[Alice] chat: " + PREFIX + "§7Searching for a safe spot...\n";
	private static final String CANCELLED = "[Alice] chat: " + PREFIX + "§cTeleport cancelled: you moved or took damage.\n";

	@TempDir
	File plugins;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	private PastaRTP plugin;

	private String start() throws Exception {
		server = new Server(new PrintStream(out, true, StandardCharsets.UTF_8), plugins, List.of());
		plugin = (PastaRTP) server.load(getClass().getClassLoader());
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

	private void editConfig(String from, String to) throws Exception {
		File config = new File(plugins, "PastaRTP/config.yml");
		// A plain text replace: if from is not found, the file is left as it was.
		Files.writeString(config.toPath(), Files.readString(config.toPath()).replace(from, to));
	}

	@Test
	void startEnablesThePluginAndBindsRtp() throws Exception {
		assertTrue(start().contains("[PastaRTP] PastaRTP has been enabled successfully!"));
		assertEquals("[CONSOLE] chat: This command can only be executed by a player.\n", run("/rtp"));
	}

	@Test
	void rtpOpensTheMenuOfWorlds() throws Exception {
		start();
		assertEquals("[Alice] opens \"§x§5§5§a§a§f§fʀᴀɴᴅᴏᴍ ᴛᴇʟᴇᴘᴏʀᴛ\" (27 slots)\n"
				+ "  11: GRASS_BLOCK x1 \"§aOverworld\" lore [§7A random spot in the overworld]\n"
				+ "  13: NETHERRACK x1 \"§cNether\" lore [§7A random spot in the nether]\n"
				+ "  15: END_STONE x1 \"§dThe End\" lore [§7A random spot in the end]\n", run("join Alice", "Alice /rtp"));
	}

	@Test
	void aMenuClickTeleportsToThatWorld() throws Exception {
		start();
		run("join Alice", "Alice /rtp");
		// Neither an empty menu slot nor slot 31, past the 27 menu slots, may do anything, even
		// once Alice's inventory is filled.
		assertEquals("", run("click Alice 12", "give Alice STONE 896", "click Alice 31"));
		assertEquals("[Alice] inventory closed\n" + SEARCHING, run("click Alice 13"));
		// 110 ticks covers the search and the three-second countdown.
		assertTrue(run("wait 110").contains("[Alice] teleported to world_nether "));
	}

	@Test
	void rtpTakesAKeyWorldOrAliasInAnyCase() throws Exception {
		start();
		run("join Alice");
		for (String input : List.of("NETHER", "World_The_End", "Ow")) {
			// Only the first line is compared; damage two ticks in cancels each countdown so the
			// next input starts afresh.
			assertEquals(SEARCHING, run("Alice /rtp " + input, "wait 2", "damage Alice").substring(0, SEARCHING.length()), input);
		}
		assertEquals("[Alice] chat: " + PREFIX + "§cThat world was not found.\n", run("Alice /rtp moon"));

		RTPManager manager = plugin.getRtpManager();
		assertEquals("nether", manager.findWorldKey("Nether"));
		assertEquals("nether", manager.findWorldKey("world_NETHER"));
		assertEquals("nether", manager.findWorldKey("HELL"));
		assertEquals("overworld", manager.findWorldKey("survival"));
		// Matching is whole and case-blind over keys, world names and aliases; a prefix such as
		// nethe finds nothing.
		assertNull(manager.findWorldKey("nethe"));
	}

	@Test
	void theTeleportCountsDownThenGivesACooldown() throws Exception {
		start();
		// 70 ticks leaves room for the three countdown seconds and the teleport.
		String shown = run("join Alice", "Alice /rtp overworld", "wait 70");
		String countdown = "";
		for (int second = 3; second >= 1; second--) {
			countdown += "[Alice] chat: " + PREFIX + "§eTeleporting in §6" + second + "§e...\n[Alice] sound: BLOCK_NOTE_BLOCK_PLING\n";
		}
		assertTrue(shown.startsWith(SEARCHING + countdown + "[Alice] teleported to world "), shown);
		assertTrue(shown.endsWith("[Alice] title: §aTeleported! / §7Good luck out there\n"), shown);

		// Right after teleporting, the alias ow hits a 30-second cooldown.
		assertEquals("[Alice] chat: " + PREFIX + "§cWait §e30§c more seconds.\n", run("Alice /rtp ow"));
	}

	@Test
	void eachWorldGivesASafeSpotWithinItsRadii() throws Exception {
		start();
		run("join Alice");
		// Each world maps to its minimum radius, maximum radius and landing y; for example the
		// nether lands 100 to 1000 blocks from 0,0 at y 32.
		Map<String, double[]> worlds = Map.of("overworld", new double[] {500, 2000, 64}, "nether", new double[] {100, 1000, 32},
				"end", new double[] {1000, 3000, 60});
		for (Map.Entry<String, double[]> world : worlds.entrySet()) {
			Matcher spot = Pattern.compile("teleported to (\\S+) (\\S+) (\\S+) (\\S+)").matcher(run("Alice /rtp " + world.getKey(), "wait 110"));
			assertTrue(spot.find(), world.getKey());
			World landed = server.getWorld(spot.group(1));
			double x = Double.parseDouble(spot.group(2));
			int y = (int) Double.parseDouble(spot.group(3));
			double z = Double.parseDouble(spot.group(4));
			double distance = Math.sqrt(x * x + z * z);
			double[] expected = world.getValue();
			// Distance from the origin must fall within the radii, with one block of slack either
			// way.
			assertTrue(distance >= expected[0] - 1 && distance <= expected[1] + 1, world.getKey() + " " + distance);
			assertEquals(expected[2], y, world.getKey());
			// A safe spot stands on a solid block with non-solid feet and head blocks; a spot at x
			// 300.5 is checked in block column 300.
			assertTrue(landed.getBlockAt((int) Math.floor(x), y - 1, (int) Math.floor(z)).getType().isSolid());
			assertFalse(landed.getBlockAt((int) Math.floor(x), y, (int) Math.floor(z)).getType().isSolid());
			assertFalse(landed.getBlockAt((int) Math.floor(x), y + 1, (int) Math.floor(z)).getType().isSolid());
		}
	}

	@Test
	void movingToAnotherBlockOrDamageCancelsTheCountdown() throws Exception {
		start();
		run("join Alice");
		// Each move reaches another block: x 1.5 floors to 1, y 65 is a new level, and z -0.5
		// floors to -1.
		for (String move : List.of("1.5 64 0.5", "0.5 65 0.5", "0.5 64 -0.5")) {
			run("Alice /rtp overworld", "Alice /rtp overworld", "wait 2");
			assertEquals(CANCELLED, run("move Alice " + move), move);
			// No teleport follows the cancel, and moving back starts the next round from block
			// 0,64,0.
			assertFalse(run("wait 70", "move Alice 0.5 64 0.5").contains("teleported"));
		}
		run("Alice /rtp overworld", "wait 2");
		assertEquals(CANCELLED, run("damage Alice"));
		assertFalse(run("wait 70").contains("teleported"));

		run("Alice /rtp overworld", "wait 2");
		// 0.9, 64.5 and 0.1 floor to the starting block 0,64,0, so moving within a block keeps the
		// countdown.
		assertEquals("", run("move Alice 0.9 64.5 0.1"));
		assertTrue(run("wait 70").contains("[Alice] teleported to world "));
	}

	@Test
	void withTheMenuOffRtpUsesTheWorldThePlayerIsIn() throws Exception {
		start();
		editConfig("gui-enabled: true", "gui-enabled: false");
		run("/rtp reload", "join Alice");
		// With the menu off, a bare /rtp searches the world Alice stands in.
		assertEquals(SEARCHING, run("Alice /rtp"));
		assertTrue(run("wait 70").contains("[Alice] teleported to world "));

		run("move Alice 0.5 60 0.5 world_the_end");
		// In world_the_end the same bare /rtp is refused.
		assertEquals("[Alice] chat: " + PREFIX + "§cRandom teleport is off in this world.\n", run("Alice /rtp"));
	}

	@Test
	void reloadReadsTheFileForTheConsoleAndOpsOnly() throws Exception {
		start();
		assertEquals("[CONSOLE] chat: " + PREFIX + "§aConfiguration reloaded.\n", run("/rtp reload"));
		editConfig("&aConfiguration reloaded.", "&aDone.");
		// The edited message shows that reload reads the file again.
		assertEquals("[Alice] chat: " + PREFIX + "§aDone.\n", run("join Alice", "op Alice", "Alice /rtp reload"));
		assertEquals("[Bob] chat: " + PREFIX + "§cYou do not have permission.\n", run("join Bob", "Bob /rtp reload"));
	}

	@Test
	void tabCompletionOffersMatchingKeysAndAliasesAndReloadToOps() throws Exception {
		start();
		run("join Alice", "op Alice", "join Bob");
		// Completion is a case-blind prefix match over keys and aliases; reload is offered only to
		// ops, and nothing comes after the first argument.
		assertEquals("[Alice] tab: nether, ne\n", run("tab Alice /rtp NE"));
		assertEquals("[Alice] tab: reload\n", run("tab Alice /rtp re"));
		assertEquals("[Bob] tab: \n", run("tab Bob /rtp re"));
		// An empty prefix lists all three keys, each followed by its aliases.
		assertEquals("[Bob] tab: overworld, ow, survival, nether, ne, hell, end, theend\n", run("tab Bob /rtp "));
		assertEquals("[Alice] tab: \n", run("tab Alice /rtp nether "));
	}

	@Test
	void aMessageMissingFromTheConfigSendsNothing() throws Exception {
		start();
		// Dropping the searching-location key silences that message while the countdown still
		// runs.
		editConfig("  searching-location: \"&7Searching for a safe spot...\"\n", "");
		run("/rtp reload", "join Alice");
		assertEquals("", run("Alice /rtp overworld"));
		assertTrue(run("wait 2").contains("Teleporting in"));
	}
}
