/*
 * Checks the event logs through the host. Startup writes process_started to probe-exits.log, and
 * CrashReportingHandler becomes the default uncaught handler. Crash records go to app-exits.log as
 * uncaught_ plus the exception's simple class name. diagnostics returns both logs with the exit
 * history, cut to a limit.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.wisp.bridge.CrashReportingHandler;

import com.quamelix.app.WispApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppEventsTest extends HostCase {
    @Test
    public void startRecordsProcessAndUncaughtExceptionIsRecorded() throws Exception {
        assertTrue(log("probe-exits.log").contains(" process_started process="));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportingHandler);
        // @crash feeds an exception through the installed handler. The record names the class
        // without its package.
        run("@crash {\"exception\":\"java.lang.IllegalStateException\",\"message\":\"boom\"}");
        assertTrue(log("app-exits.log").contains(" uncaught_IllegalStateException process="));
    }

    @Test
    public void crashRecordKeepsSixteenFramesThenRunsPreviousHandler() throws Exception {
        IllegalArgumentException error = new IllegalArgumentException("deep");
        // 40 frames, more than a record keeps. Frames 0 to 15 are the 16 kept, so frame15 appears
        // and frame16 does not.
        StackTraceElement[] frames = new StackTraceElement[40];
        for (int i = 0; i < frames.length; i++) frames[i] = new StackTraceElement("Deep", "frame" + i, "Deep.java", i);
        error.setStackTrace(frames);
        AtomicReference<Throwable> previous = new AtomicReference<>();
        // The lambda stands in as the previous handler and must receive the same Throwable after
        // the record is written.
        new CrashReportingHandler((WispApplication) RuntimeEnvironment.getApplication(), (thread, e) -> previous.set(e))
                .uncaughtException(Thread.currentThread(), error);
        String record = log("app-exits.log");
        assertTrue(record.contains("uncaught_IllegalArgumentException"));
        assertTrue(record.contains("Deep.frame15(") && !record.contains("Deep.frame16("));
        assertSame(error, previous.get());
    }

    @Test
    public void diagnosticsJoinsBothLogsAndExitHistoryCutToLimit() throws Exception {
        run("@crash {\"exception\":\"java.lang.RuntimeException\"}",
                "@exit {\"process\":\"com.quamelix.app:probe\",\"pid\":4242,\"reason\":6,\"status\":9}");
        String diagnostics = reply("app.wisp/node_check diagnostics");
        assertTrue(diagnostics.startsWith("success \"") && diagnostics.contains("uncaught_RuntimeException"));
        assertTrue(diagnostics.contains("process_started"));
        // The entry sits inside the reply's quoted string, so its quotes appear backslash-escaped.
        assertTrue(diagnostics.contains("{\\\"time\\\":0,\\\"process\\\":\\\"com.quamelix.app:probe\\\",\\\"pid\\\":4242,\\\"reason\\\":6,\\\"status\\\":9"));
        // Replaces the log with 150000 characters to force the cut.
        Files.write(new File(main.getFilesDir(), "app-exits.log").toPath(), "x".repeat(150000).getBytes());
        String cut = reply("app.wisp/node_check diagnostics");
        // "success \"" is 9 characters, then 100000 kept x characters, then the closing quote:
        // 100010 in all.
        assertEquals("success \"".length() + 100000 + 1, cut.length());
    }
}
