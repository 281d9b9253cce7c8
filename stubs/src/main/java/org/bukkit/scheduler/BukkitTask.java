/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): a scheduled task. */
package org.bukkit.scheduler;

public final class BukkitTask {

    final Runnable runnable;
    final long period;
    long nextRun;
    private volatile boolean cancelled;

    BukkitTask(Runnable runnable, long nextRun, long period) {
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
