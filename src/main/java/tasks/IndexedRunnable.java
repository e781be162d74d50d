/*
 * Runs one of two timeout actions chosen by kind. target's type must match the kind, or the cast
 * throws.
 */
package tasks;

import app.wisp.bridge.ProbeServiceConnection;

import com.quamelix.app.NodeProbeService;

/**
 * Kind 26: the probe connection's timeout, failing the pending checks. Kind 27: the probe service's
 * watchdog; a probe still running sets the crash reason and stops the service, whose onDestroy then
 * logs and ends its process.
 */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public IndexedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 26:
                ((ProbeServiceConnection) target).failAll("CHECK_TIMEOUT");
                return;
            // Every kind other than 26 lands here, so target must then be a NodeProbeService.
            default:
                NodeProbeService service = (NodeProbeService) target;
                // Set before stopSelf, so the service's later teardown can report why it stopped.
                service.crashReason = "probe_watchdog";
                service.stopSelf();
        }
    }
}
