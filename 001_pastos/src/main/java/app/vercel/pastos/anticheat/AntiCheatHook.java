/*
 * Contract for the anti-cheat integration chosen when the plugin is enabled.
 */
package app.vercel.pastos.anticheat;

public interface AntiCheatHook {
    void register(); 
}
