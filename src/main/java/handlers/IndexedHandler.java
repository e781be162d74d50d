/*
 * Runs on the given looper and matches result messages from the probe service to the connection's
 * pending jobs by id.
 */
package handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.wisp.bridge.Job;
import app.wisp.bridge.ProbeServiceConnection;

/**
 * Kind 1: the app's side of the probe protocol. A result (what 3) answers the pending check with
 * that id; once nothing is pending, the timeout is cancelled.
 */
public final class IndexedHandler extends Handler {
    public final ProbeServiceConnection connection;
    public final int kind;

    public IndexedHandler(ProbeServiceConnection connection, Looper looper, int kind) {
        super(looper);
        this.connection = connection;
        this.kind = kind;
    }

    @Override
    public final void handleMessage(Message message) {
        // Messages other than what 3 are ignored.
        if (message.what != 3) return;
        Bundle data = message.getData();
        // An id that is no longer pending, such as one already failed by the timeout, removes
        // nothing and gets no second answer.
        Job job = connection.pending.remove(data.getString("id"));
        if (job != null) {
            job.result.success(data.getString("result"));
        }
        // One timeout task covers all pending checks, so it stays scheduled while any remain.
        if (connection.pending.isEmpty()) {
            connection.handler.removeCallbacks(connection.timeoutTask);
        }
    }
}
