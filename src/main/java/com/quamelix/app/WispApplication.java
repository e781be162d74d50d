/*
 * At process start, logs a probe event and installs a crash-reporting handler that wraps the
 * previous default uncaught-exception handler.
 */
package com.quamelix.app;

import android.app.Application;

import app.wisp.bridge.CrashReportingHandler;
import app.wisp.bridge.ProbeEvents;

public final class WispApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        ProbeEvents.logProbe(this, "process_started");
        // Wrap the existing default handler.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // As the process-wide default, it covers threads in this process that have no handler of
        // their own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportingHandler(this, defaultHandler));
    }
}
