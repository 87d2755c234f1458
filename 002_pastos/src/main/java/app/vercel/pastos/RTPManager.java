/*
 * Runs the random-teleport flow: a cooldown check, a search for a safe spot on the global region
 * scheduler, chunk loading, a countdown that movement or damage cancels, then the teleport and a
 * title. startRTP drives it, and findSafeLocationAsync hands its result back on the region
 * scheduler. Per-player state lives in three maps keyed by UUID and the searching set: cooldowns
 * holds the last successful teleport time per world key. searching holds a player from the search
 * until the countdown starts or the search fails. pendingTasks and startLocations exist only
 * during a countdown and are cleared together by cleanup or cancelTeleport.
 */
package app.vercel.pastos;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class RTPManager implements Listener {

	private final PastaRTP plugin;
	/**
	 * Per player, maps world key to the millisecond time of the last successful teleport there;
	 * only teleport writes it.
	 */
	private final Map<UUID, Map<String, Long>> cooldowns = new ConcurrentHashMap<>();
	private final Map<UUID, ScheduledTask> pendingTasks = new ConcurrentHashMap<>();
	private final Map<UUID, Location> startLocations = new ConcurrentHashMap<>();
	private final Set<UUID> searching = ConcurrentHashMap.newKeySet();

	public RTPManager(PastaRTP plugin) {
		this.plugin = plugin;
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}

	/**
	 * Returns the first GUI.worlds key whose name, world or any alias equals the input ignoring
	 * case, or null. Keys are tried in config order, so on duplicates the earlier entry wins.
	 */
	public String findWorldKey(String input) {
		ConfigurationSection section = plugin.getConfig().getConfigurationSection("GUI.worlds");
		if (section == null) return null;
		for (String key : section.getKeys(false)) {
			if (key.equalsIgnoreCase(input)) return key;
			String targetWorld = section.getString(key + ".world");
			if (targetWorld != null && targetWorld.equalsIgnoreCase(input)) return key;
			List<String> aliases = section.getStringList(key + ".aliases");
			for (String alias : aliases) {
				if (alias.equalsIgnoreCase(input)) return key;
			}
		}
		return null;
	}

	public void startRTP(Player player, String worldKey) {
		ConfigurationSection worldConfig = plugin.getConfig().getConfigurationSection("GUI.worlds." + worldKey);
		if (worldConfig == null) {
			MessageUtils.sendMessage(plugin, player, plugin.getConfig().getString("messages.world-not-found"));
			return;
		}

		String worldName = worldConfig.getString("world");
		World world = worldName != null ? Bukkit.getWorld(worldName) : null;
		if (world == null) {
			MessageUtils.sendMessage(plugin, player, plugin.getConfig().getString("messages.world-not-found"));
			return;
		}

		int cooldownSeconds = worldConfig.getInt("cooldown", 30);
		long currentTime = System.currentTimeMillis();

		// Cooldown is counted in whole seconds by integer division: if the last use was 12,500 ms
		// ago with a 30 s cooldown, 12 s have passed and the message reports 18.
		Map<String, Long> playerCooldowns = cooldowns.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>());
		if (playerCooldowns.containsKey(worldKey)) {
			long lastUse = playerCooldowns.get(worldKey);
			long timePassed = (currentTime - lastUse) / 1000;
			if (timePassed < cooldownSeconds) {
				long remaining = cooldownSeconds - timePassed;
				String msg = plugin.getConfig().getString("messages.cooldown", "").replace("%time%", String.valueOf(remaining));
				MessageUtils.sendMessage(plugin, player, msg);
				return;
			}
		}

		if (pendingTasks.containsKey(player.getUniqueId()) || !searching.add(player.getUniqueId())) return;

		int minRadius = worldConfig.getInt("min-radius", 1000);
		int maxRadius = worldConfig.getInt("max-radius", 5000);
		int timer = worldConfig.getInt("timer", 5);

		MessageUtils.sendMessage(plugin, player, plugin.getConfig().getString("messages.searching-location"));

		findSafeLocationAsync(world, minRadius, maxRadius, safeLoc -> {
			if (safeLoc == null) {
				searching.remove(player.getUniqueId());
				MessageUtils.sendMessage(plugin, player, plugin.getConfig().getString("messages.world-not-found"));
				return;
			}

			// The countdown starts only once the target chunk has loaded.
			world.getChunkAtAsync(safeLoc).thenAccept(chunk -> runTimerAndTeleport(player, safeLoc, timer, worldKey));
		});
	}

	private void findSafeLocationAsync(World world, int minR, int maxR, Consumer<Location> callback) {
		// Runs on the global region scheduler, which may read the world, and makes at most 50
		// attempts. Each attempt picks a random angle and a distance from x 0, z 0, e.g. minR 1000,
		// maxR 5000 and a draw of 0.25 give 1000 + 4000 × 0.5 = 3000 blocks.
		Bukkit.getGlobalRegionScheduler().run(plugin, task -> {
			Location safeLoc = null;
			int attempts = 0;

			while (attempts < 50 && safeLoc == null) {
				attempts++;
				double angle = ThreadLocalRandom.current().nextDouble() * 2 * Math.PI;
				// sqrt spreads the points evenly over the ring area
				double radius = minR + (maxR - minR) * Math.sqrt(ThreadLocalRandom.current().nextDouble());
				int x = (int) (radius * Math.cos(angle));
				int z = (int) (radius * Math.sin(angle));

				// Nether worlds need a scan for open air below the roof; elsewhere the spot is one
				// block above the highest block.
				int y = world.getEnvironment() == World.Environment.NETHER ?
						findNetherY(world, x, z) : world.getHighestBlockYAt(x, z) + 1;

				// Rejects heights outside the world, including the -1 that findNetherY returns
				// when it finds nothing, as long as the world's minimum height is -1 or more.
				if (y > world.getMinHeight() && y < world.getMaxHeight()) {
					Location loc = new Location(world, x + 0.5, y, z + 0.5);
					if (isSafeLocation(loc)) {
						safeLoc = loc;
					}
				}
			}

			Location result = safeLoc;
			if (result != null) {
				// A found location is delivered on the scheduler owning its region and a failure
				// on the global region scheduler.
				Bukkit.getRegionScheduler().run(plugin, result, t -> callback.accept(result));
			} else {
				Bukkit.getGlobalRegionScheduler().run(plugin, t -> callback.accept(null));
			}
		});
	}

	private boolean isSafeLocation(Location loc) {
		Block feet = loc.getBlock();
		Block head = feet.getRelative(0, 1, 0);
		Block ground = feet.getRelative(0, -1, 0);

		boolean groundSafe = ground.getType().isSolid() &&
				ground.getType() != Material.LAVA && ground.getType() != Material.FIRE;
		boolean bodySafe = !feet.getType().isSolid() && !head.getType().isSolid() &&
				feet.getType() != Material.LAVA && feet.getType() != Material.WATER;

		return groundSafe && bodySafe;
	}

	private int findNetherY(World world, int x, int z) {
		for (int y = 30; y < 120; y++) {
			Block ground = world.getBlockAt(x, y - 1, z);
			Block feet = world.getBlockAt(x, y, z);
			Block head = world.getBlockAt(x, y + 1, z);
			if (ground.getType().isSolid() && !feet.getType().isSolid() && !head.getType().isSolid()) {
				return y;
			}
		}
		return -1;
	}

	private void runTimerAndTeleport(Player player, Location targetLoc, int countdown, String worldKey) {
		searching.remove(player.getUniqueId());
		// A countdown of zero or less teleports at once without registering a task, so movement or
		// damage cannot cancel it.
		if (countdown <= 0) {
			teleport(player, targetLoc, worldKey);
			return;
		}

		int[] secondsLeft = {countdown};
		startLocations.put(player.getUniqueId(), player.getLocation().clone());

		// First run after 1 tick, then every 20 ticks: with a countdown of 5, the messages show 5,
		// 4, 3, 2, 1 at ticks 1, 21, 41, 61 and 81, and the teleport happens at tick 101. The
		// second callback clears state if the task is retired.
		ScheduledTask task = player.getScheduler().runAtFixedRate(plugin, scheduledTask -> {
			if (!player.isOnline()) {
				cancelTeleport(player.getUniqueId(), null);
				return;
			}

			if (secondsLeft[0] > 0) {
				String timerMsg = plugin.getConfig().getString("timer-message", "").replace("%time%", String.valueOf(secondsLeft[0]));
				MessageUtils.sendMessage(plugin, player, timerMsg);

				String soundName = plugin.getConfig().getString("timer-sound", "BLOCK_NOTE_BLOCK_PLING");
				// An unknown sound name in the config is ignored, so the countdown continues
				// silently.
				try {
					Sound sound = Sound.valueOf(soundName.toUpperCase());
					player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
				} catch (IllegalArgumentException ignored) {}

				secondsLeft[0]--;
			} else {
				// State is cleared before teleporting so the move caused by the teleport doesn't
				// reach cancelTeleport.
				scheduledTask.cancel();
				cleanup(player.getUniqueId());
				teleport(player, targetLoc, worldKey);
			}
		}, () -> cleanup(player.getUniqueId()), 1L, 20L);

		pendingTasks.put(player.getUniqueId(), task);
	}

	/**
	 * A null reasonKey cancels silently, as when the player went offline.
	 */
	private void cancelTeleport(UUID uuid, String reasonKey) {
		ScheduledTask task = pendingTasks.remove(uuid);
		if (task != null) task.cancel();
		startLocations.remove(uuid);
		Player player = Bukkit.getPlayer(uuid);
		if (player != null && reasonKey != null) {
			MessageUtils.sendMessage(plugin, player, plugin.getConfig().getString(reasonKey));
		}
	}

	private void cleanup(UUID uuid) {
		pendingTasks.remove(uuid);
		startLocations.remove(uuid);
	}

	private void teleport(Player player, Location loc, String worldKey) {
		// Cooldown is recorded only when the teleport succeeds, so after a failed teleport the
		// player can retry at once.
		player.teleportAsync(loc).thenAccept(success -> {
			if (success) {
				cooldowns.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>())
						.put(worldKey, System.currentTimeMillis());

				String titleStr = plugin.getConfig().getString("teleport-title", "");
				String subtitleStr = plugin.getConfig().getString("teleport-subtitle", "");

				Title title = Title.title(
						MessageUtils.parse(titleStr),
						MessageUtils.parse(subtitleStr),
						Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(2), Duration.ofMillis(500))
				);
				player.showTitle(title);
			}
		});
	}

	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		Player player = event.getPlayer();
		UUID uuid = player.getUniqueId();

		if (pendingTasks.containsKey(uuid)) {
			Location start = startLocations.get(uuid);
			// Cancels only when the move crosses a block boundary, so turning the head or shifting
			// within a block doesn't count.
			if (start != null && (event.getFrom().getBlockX() != event.getTo().getBlockX() ||
					event.getFrom().getBlockY() != event.getTo().getBlockY() ||
					event.getFrom().getBlockZ() != event.getTo().getBlockZ())) {
				cancelTeleport(uuid, "messages.teleport-cancelled");
			}
		}
	}

	@EventHandler
	public void onEntityDamage(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player player) {
			UUID uuid = player.getUniqueId();
			// Any damage to a player with a pending countdown cancels it, whatever the cause.
			if (pendingTasks.containsKey(uuid)) {
				cancelTeleport(uuid, "messages.teleport-cancelled");
			}
		}
	}
}
