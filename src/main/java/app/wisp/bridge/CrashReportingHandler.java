/*
 * Installed as an uncaught exception handler. It records each crash as a ProbeEvents event named
 * after the exception class, with the first stack frames as the text, and then hands the same
 * thread and throwable to the handler captured at construction. Recording happens before
 * delegation, so the event is written even if the previous handler ends the process.
 */
package app.wisp.bridge;

import com.quamelix.app.WispApplication;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CrashReportingHandler implements Thread.UncaughtExceptionHandler {
    public final WispApplication app;
    public final Thread.UncaughtExceptionHandler previousHandler;

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        List list;

        // For example, an IllegalStateException gives the event name
        // uncaught_IllegalStateException.
        String eventName = "uncaught_".concat(throwable.getClass().getSimpleName());
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        Intrinsics.checkNotNullExpressionValue(stackTrace, "getStackTrace(...)");

        // Only the first 16 frames are reported
        if (16 < stackTrace.length) {
            ArrayList firstFrames = new ArrayList(16);
            int count = 0;
            for (StackTraceElement stackTraceElement : stackTrace) {
                firstFrames.add(stackTraceElement);
                // Counting after the add keeps exactly 16 frames.
                if (++count == 16) {
                    break;
                }
            }
            list = firstFrames;
        } else {
            // Traces of 16 frames or fewer are used as they are.
            list = ArraysKt.asList(stackTrace);
        }
        // Frames are joined one per line. A limit of -1 means joinToString never truncates, so the
        // "..." marker is not used.
        String stackTraceElements = CollectionsKt.joinToString(list, "\n", "", "", -1, "...", null);
        ProbeEvents.INSTANCE.record(this.app, eventName, stackTraceElements);
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.previousHandler;
        // With no previous handler, nothing runs after the event is recorded.
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, throwable);
        }
    }

    public CrashReportingHandler(WispApplication wispApplication, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.app = wispApplication;
        this.previousHandler = uncaughtExceptionHandler;
    }
}
