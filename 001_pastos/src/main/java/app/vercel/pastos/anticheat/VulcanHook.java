/*
 * Hook used for every mode except GRIM with GrimAC enabled; it keeps the plugin reference.
 */
package app.vercel.pastos.anticheat;

import app.vercel.pastos.PastaSUS;

public class VulcanHook implements AntiCheatHook {

	@SuppressWarnings("unused")
	private final PastaSUS plugin;

	public VulcanHook(PastaSUS plugin) {
		this.plugin = plugin;
	}

	@Override
	public void register() {
	}
}
