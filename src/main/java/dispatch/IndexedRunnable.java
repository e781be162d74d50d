/*
 * Calls stopTunnel on its target, which must be a VoipVpnService or the cast fails. kind does not
 * change what run does.
 */
package dispatch;

import com.quamelix.app.VoipVpnService;

/**
 * Kind 29: on the main thread, stops the service's tunnel after a failed network recovery.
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
        ((VoipVpnService) target).stopTunnel();
    }
}
