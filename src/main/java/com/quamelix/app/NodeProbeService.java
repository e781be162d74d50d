/*
 * Bound service that answers through a Messenger whose handler runs on the main looper. Probe work
 * goes to a single-thread executor, and results return to the client as message 3 with "id" and
 * "result" strings. On destroy it removes the watchdog, interrupts the executor, and, if
 * crashReason is set, logs the event and kills its own process.
 */
package com.quamelix.app;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.wisp.bridge.ProbeEvents;

import handlers.ServiceMessageHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tasks.IndexedRunnable;

public final class NodeProbeService extends Service {
    // When set, the process is killed on destroy.
    public volatile String crashReason;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted on mainHandler; onDestroy removes it so it cannot fire after the service is gone.
     */
    public final IndexedRunnable watchdog = new IndexedRunnable(27, this);
    /**
     * A single thread runs probes one at a time, in the order they were submitted.
     */
    public final ExecutorService probeExecutor = Executors.newSingleThreadExecutor();
    public final Messenger messenger = new Messenger(new ServiceMessageHandler(this, Looper.getMainLooper(), 2));

    /**
     * Reuses a pooled Message through obtain; the client matches the reply by the "id" entry.
     */
    public static final void sendResult(Messenger replyTo, NodeProbeService service, String entryId, String result) {
        try {
            Message message = Message.obtain(null, 3);
            Bundle bundle = new Bundle();
            bundle.putString("id", entryId);
            bundle.putString("result", result);
            message.setData(bundle);
            replyTo.send(message);
        } catch (RemoteException e) {
            // The client is gone; the result is dropped.
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        IBinder binder = this.messenger.getBinder();
        return binder;
    }

    @Override
    public final void onDestroy() {
        this.mainHandler.removeCallbacks(this.watchdog);
        // shutdownNow interrupts a running probe and discards queued ones.
        this.probeExecutor.shutdownNow();
        super.onDestroy();
        // Checked after super.onDestroy so the service's normal teardown finishes before the
        // process is killed.
        if (this.crashReason != null) {
            ProbeEvents.logProbe(this, "probe_service_destroyed");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
