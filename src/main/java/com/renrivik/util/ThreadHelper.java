/*
 * Sends Runnables to HcBackgroundExecutor as tasks and posts Runnables to the main thread.
 */
package com.renrivik.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadHelper {
    /**
     * Static and bound to the main looper, so posted work runs on the UI thread whatever thread
     * calls runOnUiThread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public ThreadHelper() {

    }

    public void submitSerialWork(final Runnable work, String serialName) {
        // Work submitted with the same serialName is grouped under that name; plain submissions
        // pass "" for both id and serial name and 0 delay.
        HcBackgroundExecutor.execute(createTask(work, "", 0, serialName));
    }

    public void submitWork(final Runnable work) {
        HcBackgroundExecutor.execute(createTask(work, "", 0, ""));
    }

    public void submitWorkWithIdAndDelay(final Runnable work, String taskId, int delayMs) {
        HcBackgroundExecutor.execute(createTask(work, taskId, delayMs, ""));
    }

    private static HcBackgroundExecutor.Task createTask(final Runnable work, String taskId, int delayMs, String serialName) {

        return new HcBackgroundExecutor.Task(taskId, delayMs, serialName) {
            @Override
            public void execute() {
                try {
                    work.run();
                } catch (Throwable e) {
                    // Failures go to the default uncaught-exception handler of the thread running
                    // the task, so they reach the same handler as a crash.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
    }

    public void runOnUiThread(Runnable work) {
        handler.post(work);
    }
}
