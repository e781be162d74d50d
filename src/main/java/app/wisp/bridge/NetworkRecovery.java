/*
 * Tracks the default physical network and drives proxy recovery when its path changes.
 * RecoveryNetworkCallback instances post events to a private HandlerThread. There, tasks update
 * pathStore, pathStates and state, and reevaluateDefaultPath builds a signature for the default
 * path. On a change, it runs the tunnel reset action and schedules a NetworkRecoveryTask. Native
 * reset and verify calls run on the single-thread executor, and their code returns to the handler
 * as a RecoveryResultTask. The generation counter and the closed flag make tasks from earlier
 * changes, or from after close, do nothing.
 */
package app.wisp.bridge;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkRecovery {
    public final ValueChangeTracker state;
    public final LinkedHashMap pathStates;
    public final VpnServiceAction tunStopAction;
    public final HandlerThread recoveryThread;
    /**
     * Volatile because NetworkRecoveryTask reads it on the executor thread, while the handler
     * thread writes it.
     */
    public volatile long generation;
    public final RecoveryNetworkCallback linkCallback;
    public final Handler handler;
    /**
     * Volatile so the executor thread and callback threads see close promptly.
     */
    public volatile boolean closed;
    public final PathStore pathStore;
    public final ExecutorService executor;
    public final ConnectivityManager connectivityManager;
    /**
     * At most one scheduled attempt is kept, so that the handler can cancel it when the path
     * changes again.
     */
    public NetworkRecoveryTask pendingTask;
    public final VpnServiceAction tunResetAction;
    public final RecoveryNetworkCallback availabilityCallback;
    public boolean recoveryPending;

    public final void shutdown() {
        // closed is set and generation bumped first, so a reset or verify already running on the
        // executor sees a mismatch and posts no result.
        this.closed = true;
        this.generation = this.generation + 1;
        this.handler.removeCallbacksAndMessages(null);
        // shutdownNow interrupts a running native call and makes later execute calls throw
        // RejectedExecutionException, which NetworkRecoveryTask ignores.
        this.executor.shutdownNow();
        this.recoveryThread.quitSafely();
    }

    public final void reevaluateDefaultPath(boolean forceRecovery) {
        PathStore store = this.pathStore;
        String defaultKey = store.defaultKey;
        // The signature is only known for a default network whose path is usable
        String signature = null;
        if (defaultKey != null) {
            NetworkPathState path = store.paths.get(defaultKey);
            if (path != null && path.signature != null && path.usable) {
                // For example, key K with signature S gives "K|S". Including the key means a
                // switch to another network with identical link properties still counts as a
                // change.
                signature = defaultKey + "|" + path.signature;
            }
        }
        // Work is done when the signature changes, including when it becomes null, or when
        // recovery is forced. Otherwise the tracker is only refreshed.
        if (!Intrinsics.areEqual(signature, this.state.lastValue) || forceRecovery) {
            NetworkRecoveryTask task = this.pendingTask;
            if (task != null) {
                // Cancelling the queued attempt keeps only the newest change's recovery alive.
                this.handler.removeCallbacks(task);
            }
            this.pendingTask = null;
            this.recoveryPending = false;
            // This runs before the tracker update, so the tunnel is reset on every change, even
            // one that schedules no recovery.
            this.tunResetAction.invoke();
            boolean changed = this.state.update(signature, forceRecovery);
            // Generation is copied from the tracker after the update, so the tasks made below
            // carry the count that identifies this change.
            this.generation = this.state.changeCount;
            Log.i("WispNetworkRecovery", signature == null ? "Physical network unavailable" : "Default physical path changed");
            if (changed) {
                // The first attempt has no resets and no verifies, so scheduleRecovery waits 750
                // ms.
                scheduleRecovery(this.generation, 0, 0);
            }
        } else {
            this.state.update(signature, false);
        }
    }

    public final void scheduleRecovery(long changeCount, int resetAttempts, int verifyAttempts) {
        this.recoveryPending = true;
        this.pendingTask = new NetworkRecoveryTask(this, changeCount, resetAttempts, verifyAttempts, 0);
        // A verify retry waits 1000 ms. Otherwise the wait is 750 ms for the first try, 2000 ms
        // after one reset retry, and 5000 ms from the second on.
        long reevaluateDelay = verifyAttempts > 0 ? 1000L : resetAttempts == 0 ? 750L : (resetAttempts == 1 ? 2000L : 5000L);
        // The posted kind 0 task runs on the handler thread and passes the actual native work to
        // the executor.
        this.handler.postDelayed(this.pendingTask, reevaluateDelay);
    }

    public final void close() {
        this.shutdown();
        // Both callbacks are unregistered after shutdown. ConnectivityManager throws
        // IllegalArgumentException for a callback that is not registered, and that is ignored so
        // the second callback is still tried.
        for (ConnectivityManager.NetworkCallback networkCallback : (List<ConnectivityManager.NetworkCallback>) CollectionsKt.listOf(new ConnectivityManager.NetworkCallback[]{this.linkCallback, this.availabilityCallback})) {
            try {
                this.connectivityManager.unregisterNetworkCallback(networkCallback);
            }
            catch (IllegalArgumentException illegalArgumentException) {
            }
        }
    }

    public NetworkRecovery(ConnectivityManager connectivityManager, VpnServiceAction action, VpnServiceAction stopAction) {
        this.connectivityManager = connectivityManager;
        this.tunResetAction = action;
        this.tunStopAction = stopAction;
        HandlerThread handlerThread = new HandlerThread("WispNetworkRecovery");
        // The thread must be started before getLooper can return its looper for the Handler.
        handlerThread.start();
        this.recoveryThread = handlerThread;
        this.handler = new Handler(this.recoveryThread.getLooper());
        this.executor = Executors.newSingleThreadExecutor();
        this.state = new ValueChangeTracker();
        this.pathStore = new PathStore();
        this.pathStates = new LinkedHashMap();
        // Mode 0 handles capabilities, link properties and losses for path data. Mode 1 handles
        // the default network's availability and loss.
        this.linkCallback = new RecoveryNetworkCallback(this, 0);
        this.availabilityCallback = new RecoveryNetworkCallback(this, 1);
    }
}
