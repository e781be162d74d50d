/*
 * Turns one ApplicationExitInfo, received as a plain Object, into a single-line JSON string with
 * its time, process, pid, reason, status and memory sizes in kilobytes. Implementing Function1
 * lets it go wherever a Kotlin function from a value to CharSequence is expected.
 */
package app.wisp.bridge;

import android.app.ApplicationExitInfo;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApplicationExitInfoJson implements Function1<Object, CharSequence> {
    @Override
    public final CharSequence invoke(Object o) {
        // Any other argument type throws ClassCastException.
        ApplicationExitInfo exitInfo = (ApplicationExitInfo) o;
        try {
            JSONObject item = new JSONObject();
            item.put("time", exitInfo.getTimestamp());
            item.put("process", exitInfo.getProcessName());
            item.put("pid", exitInfo.getPid());
            item.put("reason", exitInfo.getReason());
            item.put("status", exitInfo.getStatus());
            item.put("pssKb", exitInfo.getPss());
            item.put("rssKb", exitInfo.getRss());
            return item.toString();
        } catch (JSONException e) {
            // JSONObject.put declares JSONException, which invoke cannot declare.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
