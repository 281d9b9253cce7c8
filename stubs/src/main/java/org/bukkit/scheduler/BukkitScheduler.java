/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): runs tasks tick by tick on the main thread; tasks may be handed in from any thread. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {

    private final Queue<BukkitTask> incoming = new ConcurrentLinkedQueue<>();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private volatile long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0L, 0L);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0L);
    }

    /** First run after {@code delay} ticks (at least the next tick), then every {@code period} ticks (0: once). */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1L, delay), period);
        incoming.add(scheduled);
        return scheduled;
    }

    /** Runs one tick: every task that is due, in the order it was scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitTask task; (task = incoming.poll()) != null; ) {
            tasks.add(task);
        }
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (!task.isCancelled() && task.nextRun <= currentTick) {
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    Logger.getLogger("Server").log(Level.WARNING, "A scheduled task threw", e);
                }
                if (task.period <= 0) {
                    task.cancel();
                }
                task.nextRun += task.period;
            }
            if (task.isCancelled()) {
                tasks.remove(task);
            }
        }
    }

    public void cancelTasks() {
        incoming.clear();
        tasks.forEach(BukkitTask::cancel);
        tasks.clear();
    }
}
