// Stand-in for Vulcan's flag event, fired by the console's "flag vulcan NAME CHECK" line.
package me.frep.vulcan.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class VulcanFlagEvent extends Event {

    public record Check(String name) {

        public String getName() {
            return name;
        }
    }

    private final Player player;
    private final Check check;

    public VulcanFlagEvent(Player player, String check) {
        this.player = player;
        this.check = new Check(check);
    }

    public Player getPlayer() {
        return player;
    }

    public Check getCheck() {
        return check;
    }
}
