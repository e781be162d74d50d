/*
 * Stops the VPN service for one start request, but only when VoipVpnService.instance is null. It
 * removes the foreground notification and then calls stopSelf(startId).
 */
package app.wisp.bridge;

import android.app.Service;

import com.quamelix.app.VoipVpnService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StopServiceAction implements Function0<Object> {
    public final int startId;
    public final VoipVpnService service;

    @Override
    public final Object invoke() {
        Service service = this.service;
        int startId = this.startId;
        if (VoipVpnService.instance == null) {
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
            // stopSelf(startId) stops the service only if startId is its most recent start, so a
            // newer start keeps it running.
            service.stopSelf(startId);
        }
        return Unit.INSTANCE;
    }

    public StopServiceAction(VoipVpnService voipVpnService, int startId) {
        this.service = voipVpnService;
        this.startId = startId;
    }
}
