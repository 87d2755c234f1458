// Stand-in for GrimAC's flag event, fired by the console's "flag grim NAME CHECK" line.
package ac.grim.grimac.api.events;

import java.util.UUID;

import org.bukkit.event.Event;

public class FlagEvent extends Event {

    public record User(UUID uniqueId) {

        public UUID getUniqueId() {
            return uniqueId;
        }
    }

    public record Check(String name) {

        public String getCheckName() {
            return name;
        }
    }

    private final User player;
    private final Check check;

    public FlagEvent(UUID player, String check) {
        this.player = new User(player);
        this.check = new Check(check);
    }

    public User getPlayer() {
        return player;
    }

    public Check getCheck() {
        return check;
    }
}
