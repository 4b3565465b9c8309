package com.renrivik.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks off the main thread, after an optional delay. Tasks of one serial name run one at a
 * time in the order given; a null or empty serial runs in parallel. Tasks can be cancelled by id.
 */
public final class HcBackgroundExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor();
    /** Tasks waiting or running, guarded by the class lock. */
    private static final List<Task> TASKS = new ArrayList<>();

    private HcBackgroundExecutor() {
    }

    public static void execute(final Runnable runnable, String id, long delayMs, String serial) {
        execute(new Task(id, delayMs, serial) {
            @Override
            public void execute() {
                runnable.run();
            }
        });
    }

    public static synchronized void execute(Task task) {
        if (!task.isSerial() || nextOf(task.serial) == null) {
            start(task);
        }
        TASKS.add(task);
    }

    /**
     * Cancels every waiting or running task with this id; a running one is interrupted only if asked.
     */
    public static synchronized void cancelAll(String id, boolean mayInterruptIfRunning) {
        for (Task task : new ArrayList<>(TASKS)) {
            if (id.equals(task.id)) {
                task.cancelled = true;
                if (task.future != null) {
                    task.future.cancel(mayInterruptIfRunning);
                }
                if (!task.running) {
                    finished(task);
                }
            }
        }
    }

    private static void start(final Task task) {
        task.started = true;
        if (task.delayMs > 0) {
            task.future = TIMER.schedule(() -> {
                synchronized (HcBackgroundExecutor.class) {
                    if (!task.cancelled) {
                        task.future = EXECUTOR.submit(task);
                    }
                }
            }, task.delayMs, TimeUnit.MILLISECONDS);
        } else {
            task.future = EXECUTOR.submit(task);
        }
    }

    /**
     * Forgets the task and, if it held its serial queue, starts the next one there.
     */
    private static void finished(Task task) {
        TASKS.remove(task);
        if (task.started && task.isSerial()) {
            Task next = nextOf(task.serial);
            if (next != null) {
                start(next);
            }
        }
    }

    private static Task nextOf(String serial) {
        for (Task task : TASKS) {
            if (serial.equals(task.serial)) {
                return task;
            }
        }
        return null;
    }

    public abstract static class Task implements Runnable {

        private final String id;
        private final long delayMs;
        private final String serial;
        private Future<?> future;
        private boolean started;
        private boolean running;
        private boolean cancelled;

        public Task(String id, long delayMs, String serial) {
            this.id = id;
            this.delayMs = delayMs;
            this.serial = serial;
        }

        public abstract void execute();

        private boolean isSerial() {
            return serial != null && !serial.isEmpty();
        }

        @Override
        public final void run() {
            synchronized (HcBackgroundExecutor.class) {
                if (cancelled) {
                    return;
                }
                running = true;
            }
            try {
                execute();
            } finally {
                synchronized (HcBackgroundExecutor.class) {
                    finished(this);
                }
            }
        }
    }
}
