/*
 * Function0 wrapper that NetworkRecovery invokes as its tunnel reset and stop actions. Kind 0
 * clears the service's underlying networks. Any other kind posts IndexedRunnable 29 for the
 * service to the main thread.
 */
package app.wisp.bridge;

import android.os.Handler;
import android.os.Looper;

import com.quamelix.app.VoipVpnService;

import dispatch.IndexedRunnable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VpnServiceAction implements Function0<Object> {
    public final VoipVpnService service;
    public final int kind;

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                VoipVpnService service = this.service;
                // The identity check skips a service that is no longer VoipVpnService.instance.
                if (VoipVpnService.instance == service) {
                    // Passing null to setUnderlyingNetworks lets the system follow its default
                    // network again.
                    service.setUnderlyingNetworks(null);
                }
                return Unit.INSTANCE;
            }
            default: {
                VoipVpnService service = this.service;
                // Posting to the main looper makes the work run there, whichever thread invoked
                // this, such as the recovery handler thread.
                new Handler(Looper.getMainLooper()).post(new IndexedRunnable(29, service));
                return Unit.INSTANCE;
            }
        }
    }

    public VpnServiceAction(VoipVpnService voipVpnService, int kind) {
        this.kind = kind;
        this.service = voipVpnService;
    }
}
