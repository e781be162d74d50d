/*
 * Each check's native probe runs on the service's executor, and the answer is posted back to this
 * handler's looper. The running map links an id to its reply Messenger and future. Whichever of
 * cancel or completion removes the entry first sends the only answer, so each check gets exactly
 * one reply.
 */
package handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.quamelix.app.NodeProbeNative;
import com.quamelix.app.NodeProbeService;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Kind 2: the probe service's side of the protocol. A check (what 1) runs the native probe on the
 * service's executor and answers with what 3; a cancel (what 2) answers the check as cancelled at once.
 * Runs on the main looper, so the running map is only touched there.
 */
public final class ServiceMessageHandler extends Handler {
    // A probe still running this long after it started is taken as hung. It is longer than the
    // app's own 25 s timeout, so a slow node ends there first.
    public static final long WATCHDOG_DELAY_MS = 30000L;
    /**
     * The exact JSON NodeCheckTest expects for a cancelled check.
     */
    public static final String CANCELLED_RESULT = "{\"error\":\"cancelled\"}";

    public final NodeProbeService service;
    public final int kind;
    /**
     * Read and written only on this handler's looper; each value is the Running record for one id.
     */
    private final Map<String, Running> running = new HashMap<>();

    public ServiceMessageHandler(NodeProbeService service, Looper looper, int kind) {
        super(looper);
        this.service = service;
        this.kind = kind;
    }

    private static final class Running {
        /**
         * Where the answer goes, taken from the check message's replyTo.
         */
        final Messenger replyTo;
        Future<?> future;

        Running(Messenger replyTo) {
            this.replyTo = replyTo;
        }
    }

    @Override
    public final void handleMessage(Message message) {
        Bundle data = message.getData();
        String id = data.getString("id");
        if (message.what == 1) {
            String request = data.getString("request");
            Running check = new Running(message.replyTo);
            // Stored before submit, and future is set right after on this same thread, so a later
            // cancel always finds both. A reused id replaces the older entry, so the identity
            // check in probe sends only the newest check's result.
            running.put(id, check);
            check.future = service.probeExecutor.submit(() -> probe(id, request, check));
        } else if (message.what == 2) {
            // An unknown or already answered id does nothing.
            Running check = running.remove(id);
            if (check != null) {
                // true interrupts the executor thread. The answer goes out now, without waiting
                // for the probe.
                check.future.cancel(true);
                NodeProbeService.sendResult(check.replyTo, service, id, CANCELLED_RESULT);
            }
        }
    }

    /**
     * Runs on an executor thread, not the looper.
     */
    private void probe(String id, String request, Running check) {
        // The shared watchdog is armed per probe, 30000 ms from now, and removed once the native
        // call returns.
        service.mainHandler.postDelayed(service.watchdog, WATCHDOG_DELAY_MS);
        // The request goes to native as UTF-8 bytes, and the answer comes back as UTF-8 JSON
        // bytes.
        byte[] answer = NodeProbeNative.testNode(request.getBytes(StandardCharsets.UTF_8));
        service.mainHandler.removeCallbacks(service.watchdog);
        String result = new String(answer, StandardCharsets.UTF_8);
        // Posted back so the running map is only touched on the looper.
        post(() -> {
            // A cancelled check was answered already.
            if (running.get(id) == check) {
                running.remove(id);
                NodeProbeService.sendResult(check.replyTo, service, id, result);
            }
        });
    }
}
