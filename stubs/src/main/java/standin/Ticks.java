// Stand-in for Paper's schedulers: every task runs on the stand-in's ticks, which only the console's wait line advances.
package standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Ticks implements AsyncScheduler, RegionScheduler, GlobalRegionScheduler, EntityScheduler {

    private static final class Task implements ScheduledTask {

        private final Player owner;
        private final Consumer<ScheduledTask> body;
        private final Runnable retired;
        private final long period;
        private long due;
        private boolean cancelled;

        private Task(Player owner, Consumer<ScheduledTask> body, Runnable retired, long due, long period) {
            this.owner = owner;
            this.body = body;
            this.retired = retired;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private final Ticks root;
    private final Player owner;
    private final List<Task> tasks = new ArrayList<>();
    private long now;

    public Ticks() {
        root = this;
        owner = null;
    }

    private Ticks(Ticks root, Player owner) {
        this.root = root;
        this.owner = owner;
    }

    /** The scheduler of one player's tasks. */
    public Ticks of(Player player) {
        return new Ticks(root, player);
    }

    private ScheduledTask schedule(Consumer<ScheduledTask> body, Runnable retired, long delay, long period) {
        if (owner != null && !owner.isOnline()) {
            return null;
        }
        Task task = new Task(owner, body, retired, root.now + delay, period);
        root.tasks.add(task);
        return task;
    }

    /** 20 ticks make a second. */
    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) {
        // Async tasks run on ticks here, not off the main thread on wall-clock time as in Paper;
        // time rounds down to 50 ms ticks, so 30 ms gives 0.
        return schedule(task, null, unit.toMillis(initialDelay) / 50, unit.toMillis(period) / 50);
    }

    @Override
    public ScheduledTask run(Plugin plugin, Location location, Consumer<ScheduledTask> task) {
        return schedule(task, null, 0, 0);
    }

    @Override
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
        return schedule(task, null, 0, 0);
    }

    @Override
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return schedule(task, retired, 0, 0);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long initialDelayTicks, long periodTicks) {
        return schedule(task, retired, initialDelayTicks, periodTicks);
    }

    /** Advances one tick and runs every task due, also those that the tick's tasks start without delay. */
    public void tick() {
        now++;
        // A task started during a tick with no delay runs in that same tick, where Paper's run
        // waits for the next tick.
        for (boolean ran = true; ran; tasks.removeIf(task -> task.cancelled)) {
            ran = false;
            for (Task task : new ArrayList<>(tasks)) {
                if (!task.cancelled && task.due <= now) {
                    ran = true;
                    task.cancelled = task.period <= 0;
                    task.due += task.period;
                    try {
                        task.body.accept(task);
                    } catch (RuntimeException e) {
                        Bukkit.getServer().print("task failed: " + e);
                    }
                }
            }
        }
    }

    /** Drops a player's tasks when they leave, running each one's retired callback. */
    public void retire(Player player) {
        for (Task task : new ArrayList<>(tasks)) {
            if (task.owner == player && !task.cancelled) {
                task.cancelled = true;
                if (task.retired != null) {
                    task.retired.run();
                }
            }
        }
    }
}
