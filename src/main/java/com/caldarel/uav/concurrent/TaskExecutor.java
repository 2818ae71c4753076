/*
 * Process-wide thread pool, created on first getInstance under a lock, to which callers hand
 * Runnables through execute.
 */
package com.caldarel.uav.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static TaskExecutor instance;
    private static final Object lock = new Object();

    private ThreadPoolExecutor executor;

    private TaskExecutor() {
        // Four core threads, five at most, ten-second idle timeout. With an unbounded queue, extra
        // tasks wait in the queue rather than starting a fifth thread.
        executor = new ThreadPoolExecutor(4,5,10, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(),new ThreadPoolExecutor.AbortPolicy());
    }

    public static  TaskExecutor getInstance(){
        synchronized (lock) {
            if(instance == null){
                instance = new TaskExecutor();
            }
            return instance;
        }
    }

    public void execute(Runnable runnable){
        executor.execute(runnable);
    }
}
