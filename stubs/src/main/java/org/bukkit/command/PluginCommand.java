// Stand-in for Bukkit's PluginCommand: a command a plug-in declares in its plugin.yml.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {

    private final JavaPlugin plugin;
    private final String permission;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, JavaPlugin plugin, String permission) {
        super(name);
        this.plugin = plugin;
        this.permission = permission;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    private boolean usable(CommandSender sender) {
        return plugin.isEnabled() && (permission == null || sender.hasPermission(permission));
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit throws CommandException for a disabled plug-in instead of replying, and sends the
        // usage line when the executor returns false; here neither happens.
        if (!usable(sender)) {
            sender.sendMessage(plugin.isEnabled() ? "You do not have permission to use this command." : "Unknown command: " + label);
            return false;
        }
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return usable(sender) && tabCompleter != null ? tabCompleter.onTabComplete(sender, this, alias, args) : List.of();
    }
}
