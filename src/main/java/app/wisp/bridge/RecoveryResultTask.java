/*
 * Runs on the NetworkRecovery handler thread to act on one native recovery code for one change
 * count. Each retry goes back through scheduleRecovery, so it replaces pendingTask and gets that
 * method's delay. recoveryPending is cleared on every final outcome, but not while a retry is
 * scheduled.
 */
package app.wisp.bridge;

import android.util.Log;

public final class RecoveryResultTask implements Runnable {
    public final int result;
    public final long generation;
    public final int verifyAttempts;
    public final NetworkRecovery recovery;
    public final int resetAttempts;

    @Override
    public final void run() {
        NetworkRecovery networkRecovery = recovery;
        long expectedGeneration = generation;
        int code = result;
        int verifies = verifyAttempts;
        int resets = resetAttempts;
        // A result for an older change, after close, or with no default path any more is ignored.
        if (networkRecovery.closed || networkRecovery.state.changeCount != expectedGeneration || networkRecovery.state.lastValue == null) return;
        if (code == 0) {
            // Clearing changed stops CapabilitiesUpdateTask from forcing recovery on a later
            // validation of the same path.
            networkRecovery.state.changed = false;
            networkRecovery.recoveryPending = false;
            Log.i("WispNetworkRecovery", "Proxy request verified; TUN preserved");
            return;
        }
        // verifies counts retries so far. After 15, a further code 1 falls through to the failure
        // branch below and stops the tunnel. A verify retry sets the reset count back to 0.
        if (code == 1 && verifies < 15) {
            networkRecovery.scheduleRecovery(expectedGeneration, 0, verifies + 1);
            return;
        }
        // Resets 0 and 1 retry after 2000 ms and then 5000 ms. A third code 2 gives up without
        // stopping the tunnel.
        if (code == 2 && resets < 2) {
            networkRecovery.scheduleRecovery(expectedGeneration, resets + 1, 0);
            return;
        }
        if (code == 2) {
            networkRecovery.recoveryPending = false;
            Log.w("WispNetworkRecovery", "Proxy verification unavailable; waiting for next path change");
            return;
        }
        // Reached for 3 or any unknown code, and for code 1 past the verify limit.
        networkRecovery.recoveryPending = false;
        Log.e("WispNetworkRecovery", "Native recovery failed: " + code);
        networkRecovery.tunStopAction.invoke();
    }

    public RecoveryResultTask(NetworkRecovery networkRecovery, long generation, int result, int verifyAttempts, int resetAttempts) {
        this.recovery = networkRecovery;
        this.generation = generation;
        this.result = result;
        this.verifyAttempts = verifyAttempts;
        this.resetAttempts = resetAttempts;
    }
}
