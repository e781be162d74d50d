/*
 * One recovery attempt in two stages. Kind 0 runs on the NetworkRecovery handler after
 * scheduleRecovery's delay; if its change is still current and a default signature exists, it
 * hands a kind 1 copy to the executor. Kind 1 calls the native reset and/or verify off the handler
 * thread, then posts the resulting code back as a RecoveryResultTask, which decides whether to
 * retry, stop or finish.
 */
package app.wisp.bridge;

import android.util.Log;

import com.quamelix.app.MihomoNetworkRecovery;

import java.util.concurrent.RejectedExecutionException;

public final class NetworkRecoveryTask implements Runnable {
    public final long generation;
    public final int resetAttempts;
    public final int verifyAttempts;
    public final NetworkRecovery recovery;
    public final int kind;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                NetworkRecovery networkRecovery = recovery;
                long expectedGeneration = generation;
                int resets = resetAttempts;
                int verifies = verifyAttempts;
                // A newer change count, or a null default signature, makes this attempt stale, so
                // nothing is queued.
                if (!networkRecovery.closed && networkRecovery.state.changeCount == expectedGeneration && networkRecovery.state.lastValue != null) {
                    try {
                        networkRecovery.executor.execute(new NetworkRecoveryTask(networkRecovery, expectedGeneration, resets, verifies, 1));
                    }
                    catch (RejectedExecutionException rejectedExecutionException) {}
                }
                return;
            }
            default: {
                NetworkRecovery networkRecovery = recovery;
                long expectedGeneration = generation;
                int resets = resetAttempts;
                int verifies = verifyAttempts;
                // Reads the volatile generation because this runs on the executor thread. Shutdown
                // bumps it, so work queued before close posts nothing.
                if (networkRecovery.closed || networkRecovery.generation != expectedGeneration) return;
                // 3 is reported when the native calls fail or the reset returns an unexpected code
                int result = 3;
                try {
                    // The reset runs on every attempt but a verify retry. Reset code 0 leads to
                    // verify, 1 is passed through, and any other code leaves 3.
                    int resetResult = verifies == 0 ? MihomoNetworkRecovery.INSTANCE.resetNetwork() : 0;
                    if (resetResult != 0) {
                        if (resetResult == 1) {
                            result = 1;
                        }
                    } else {
                        // The verify code is passed on as it is. RecoveryResultTask reads 0 as
                        // verified, 1 as retry verify and 2 as retry reset.
                        result = MihomoNetworkRecovery.INSTANCE.verifyNetwork();
                    }
                }
                catch (LinkageError linkageError) {
                    // A LinkageError such as UnsatisfiedLinkError leaves result at 3, which
                    // RecoveryResultTask treats as failure and answers by stopping the tunnel.
                    Log.e("WispNetworkRecovery", "Native recovery unavailable", linkageError);
                }
                catch (RuntimeException runtimeException) {
                    Log.e("WispNetworkRecovery", "Network recovery could not complete", runtimeException);
                }
                // The result goes back to the handler thread so all recovery state changes stay on
                // that one thread. The constructor takes verifies before resets.
                networkRecovery.handler.post(new RecoveryResultTask(networkRecovery, expectedGeneration, result, verifies, resets));
            }
        }
    }

    public NetworkRecoveryTask(NetworkRecovery networkRecovery, long generation, int resetAttempts, int verifyAttempts, int kind) {
        this.kind = kind;
        this.recovery = networkRecovery;
        this.generation = generation;
        this.resetAttempts = resetAttempts;
        this.verifyAttempts = verifyAttempts;
    }
}
