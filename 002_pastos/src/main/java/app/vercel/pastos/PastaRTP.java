/*
 * Plugin entry point that writes the default config if none exists and creates the shared
 * RTPManager and GUIListener exposed by the getters. It then binds the rtp command and registers
 * the menu listener.
 */
package app.vercel.pastos;

import org.bukkit.plugin.java.JavaPlugin;

public final class PastaRTP extends JavaPlugin {

	private RTPManager rtpManager;
	private GUIListener guiListener;

	@Override
	public void onEnable() {
		saveDefaultConfig();

		rtpManager = new RTPManager(this);
		guiListener = new GUIListener(this);

		// Binding is skipped when no rtp command is declared for the plugin, since getCommand then
		// returns null.
		if (getCommand("rtp") != null) {
			RTPCommand cmd = new RTPCommand(this);
			getCommand("rtp").setExecutor(cmd);
			getCommand("rtp").setTabCompleter(cmd);
		}

		getServer().getPluginManager().registerEvents(guiListener, this);

		getLogger().info("PastaRTP has been enabled successfully!");
	}

	@Override
	public void onDisable() {
		getLogger().info("PastaRTP has been disabled.");
	}

	public RTPManager getRtpManager() {
		return rtpManager;
	}

	public GUIListener getGuiListener() {
		return guiListener;
	}
}
