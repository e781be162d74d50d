/*
 * Runnable with two kinds chosen at construction. Kind 0 re-evaluates the default path of a
 * NetworkRecovery that is open and has no current signature. Any other kind clears the pending
 * flag of a scheduling.PendingState target.
 */
package app.wisp.bridge;

public final class RecoveryRunnable implements Runnable {
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                NetworkRecovery networkRecovery = (NetworkRecovery) target;
                // Acting only when lastValue is null retries detection without disturbing an
                // established path.
                if (!networkRecovery.closed && networkRecovery.state.lastValue == null) {
                    networkRecovery.reevaluateDefaultPath(false);
                }
                return;
            }
            default: {
                ((scheduling.PendingState) target).pending = false;
            }
        }
    }

    public RecoveryRunnable(int i, Object target) {
        this.kind = i;
        this.target = target;
    }
}
