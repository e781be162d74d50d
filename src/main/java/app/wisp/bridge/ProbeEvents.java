/*
 * Appends one line per event to a log in the files dir. The static helpers only choose the file
 * and the detail, and every write goes through one synchronized append. A line reads like "123456
 * probe_service_destroyed process=NAME pid=77", with the detail after one more space only when it
 * is non-empty.
 */
package app.wisp.bridge;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Event logs in the app's files dir, one timestamped line per event with the process and pid:
 * probe and process events go to probe-exits.log, app events to app-exits.log.
 */
public final class ProbeEvents {
    public static final ProbeEvents INSTANCE = new ProbeEvents();

    public static void logProbe(Context context, String event) {
        append(context, "probe-exits.log", event, "");
    }

    public static void record(Context context, String event) {
        INSTANCE.record(context, event, "");
    }

    public final void record(Context context, String event, String detail) {
        append(context, "app-exits.log", event, detail);
    }

    private static synchronized void append(Context context, String logName, String event, String detail) {
        // From API 28 the process name separates the app's processes; before that only the package
        // name is used.
        String process = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : context.getPackageName();
        String line = System.currentTimeMillis() + " " + event + " process=" + process
                + " pid=" + android.os.Process.myPid() + (detail.isEmpty() ? "" : " " + detail) + "\n";
        // Opened in append mode and closed for each event. A failed write is only logged, so
        // callers never see an exception.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), logName), true)) {
            writer.write(line);
        } catch (IOException e) {
            Log.w("ProbeEvents", "write " + logName + " failed", e);
        }
    }
}
