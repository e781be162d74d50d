/*
 * Runs jobs in a separate service over Messenger. Jobs waiting in pending are sent once
 * onServiceConnected supplies the binder, and each message carries the id, the request and
 * replyMessenger, whose handler takes the answers on the main looper. Disconnection, binding
 * death, a null binding and a failed send all go through failAll: it cancels timeoutTask, drops
 * the service messenger, unbinds once and answers every pending job with an error. Fields are used
 * without locking, since the handlers and the connection callbacks run on the main thread.
 */
package app.wisp.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import handlers.IndexedHandler;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import tasks.IndexedRunnable;

public final class ProbeServiceConnection implements ServiceConnection {
    public final Context context;
    public final Handler handler;
    public final LinkedHashMap<String, Job> pending;
    /**
     * Null until connected and again after failAll. While it is null, send does nothing, and jobs
     * wait in pending for onServiceConnected.
     */
    public Messenger serviceMessenger;
    public final Messenger replyMessenger;
    public final IndexedRunnable timeoutTask;
    /**
     * failAll unbinds only while this is true and clears it first, so a repeated failure never
     * unbinds twice.
     */
    public boolean bound;
    /**
     * Once true, a late binder is ignored.
     */
    public boolean disposed;

    public ProbeServiceConnection(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.pending = new LinkedHashMap();
        Looper mainLooper = Looper.getMainLooper();
        this.replyMessenger = new Messenger(new IndexedHandler(this, mainLooper, 1));
        this.timeoutTask = new IndexedRunnable(26, this);
    }

    public final void send(Job job) {
        try {
            Messenger to = this.serviceMessenger;
            if (to == null) return;
            Message message = Message.obtain(null, 1);
            // Gives the service a Messenger to reply to.
            message.replyTo = this.replyMessenger;
            Bundle bundle = new Bundle();
            bundle.putString("id", job.id);
            bundle.putString("request", job.request);
            message.setData(bundle);
            to.send(message);
        } catch (RemoteException e) {
            // One failed send fails every pending job, not only this one.
            failAll("CHECK_SERVICE_EXITED");
        }
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Intrinsics.checkNotNullParameter(componentName, "name");
        Intrinsics.checkNotNullParameter(iBinder, "binder");
        if (this.disposed) return;
        this.serviceMessenger = new Messenger(iBinder);
        // Send every job queued while the service was not yet bound
        Iterator it = CollectionsKt.toList(this.pending.values()).iterator();
        while (it.hasNext()) {
            send((Job) it.next());
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        Intrinsics.checkNotNullParameter(componentName, "name");
        failAll("CHECK_SERVICE_EXITED");
    }

    @Override
    public final void onBindingDied(ComponentName componentName) {
        Intrinsics.checkNotNullParameter(componentName, "name");
        failAll("CHECK_SERVICE_EXITED");
    }

    /**
     * A null binding fails jobs with its own code, and no process-exit event is recorded.
     */
    @Override
    public final void onNullBinding(ComponentName componentName) {
        Intrinsics.checkNotNullParameter(componentName, "name");
        failAll("CHECK_BIND_FAILED");
    }

    public final void failAll(String errorCode) {
        // The timeout is cancelled first, so it cannot fire after jobs have been failed.
        this.handler.removeCallbacks(this.timeoutTask);
        this.serviceMessenger = null;
        if (this.bound) {
            this.bound = false;
            try {
                // unbindService throws IllegalArgumentException if the connection is not
                // registered, and that case is ignored.
                this.context.unbindService(this);
            } catch (IllegalArgumentException ignored) {
            }
        }
        Collection<Job> values = this.pending.values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        // pending is copied and cleared before any error callback runs, so callbacks see an empty
        // map, and jobs they add are not wiped out.
        Iterable jobs = CollectionsKt.toList(values);
        this.pending.clear();
        Iterator it = jobs.iterator();
        // Every job gets the same message, whatever the code.
        while (it.hasNext()) {
            ((Job) it.next()).result.error(errorCode, "Node check process stopped", null);
        }
        // The event is recorded only for an exited service, not for a failed bind.
        if (errorCode.equals("CHECK_SERVICE_EXITED")) {
            ProbeEvents.record(this.context, "probe_process_exited");
        }
    }
}
