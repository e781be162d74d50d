package app.wisp.bridge;

import android.app.Service;

import com.quamelix.app.VoipVpnService;

public final class StopServiceAction implements f3.a_2 {
    public final int startId;
    public final VoipVpnService service;

    @Override
    public final Object a() {
        Service service = this.service;
        int startId = this.startId;
        // Stops only when no service instance is active. stopSelf(startId) does nothing if a newer
        // start has arrived since.
        if (VoipVpnService.instance == null) {
            service.stopForeground(1);
            service.stopSelf(startId);
        }
        return R2.m_2.a;
    }

    public StopServiceAction(VoipVpnService voipVpnService, int startId) {
        this.service = voipVpnService;
        this.startId = startId;
    }
}
