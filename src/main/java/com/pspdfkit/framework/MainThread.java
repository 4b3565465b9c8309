/*
 * Helpers for the Android main thread: checks whether the caller runs on it, and an executor that
 * posts work to its looper.
 */
package com.pspdfkit.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThread {
    public final MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

    public static final class MainThreadExecutor implements Executor {
        private static final Handler handler;

        private MainThreadExecutor() {
        }

        MainThreadExecutor(byte b) {
            this();
        }

        static {
            // Bound to the main looper explicitly, so loading the class from any thread still
            // targets the main thread.
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public final void execute(Runnable runnable) {
            // Always posts, even when called on the main thread, so the runnable runs on a later
            // loop turn and never inline.
            handler.post(runnable);
        }
    }

    public static void checkMainThread(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static MainThreadWrapper createMainThreadWrapper(String name) {
        return new MainThreadWrapper(name);
    }
}
