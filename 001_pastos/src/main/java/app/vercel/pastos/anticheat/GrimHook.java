/*
 * Hook selected when the mode is GRIM and GrimAC is enabled; it keeps the plugin reference.
 */
package app.vercel.pastos.anticheat;

import app.vercel.pastos.PastaSUS;

public class GrimHook implements AntiCheatHook {

	@SuppressWarnings("unused")
	private final PastaSUS plugin;

	public GrimHook(PastaSUS plugin) {
		this.plugin = plugin;
	}

	@Override
	public void register() {
	}
}
