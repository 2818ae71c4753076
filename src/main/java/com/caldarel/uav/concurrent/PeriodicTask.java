/*
 * Eagerly created singleton wrapping one single-thread scheduler. start and cancel are
 * synchronized, so swapping the held future cannot interleave.
 */
package com.caldarel.uav.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Holds one task that runs every 100 ms on a thread of its own, from start until cancel.
 */
public class PeriodicTask {
    private static final PeriodicTask instance = new PeriodicTask();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> future;

    public static PeriodicTask getInstance() {
        return instance;
    }

    /**
     * A task already held is cancelled first, so only one runs.
     */
    public synchronized void start(Runnable task) {
        cancel();
        // An initial delay of 0 runs the task at once. At a fixed rate, a run that takes over 100
        // ms delays the next run instead of overlapping it, and a thrown exception stops all later
        // runs.
        future = executor.scheduleAtFixedRate(task, 0, 100, TimeUnit.MILLISECONDS);
    }

    public synchronized void cancel() {
        if (future != null) {
            // Passing false lets a run already in progress finish instead of interrupting it.
            future.cancel(false);
            future = null;
        }
    }
}
