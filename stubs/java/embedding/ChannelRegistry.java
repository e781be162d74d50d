// Stand-in for the Flutter engine's method-channel registry (the engine is a host, not served here):
// handlers by channel name, and the delivery of a call from the Dart side to its handler.
package embedding;

import J2.r_2;

import K2.k_2;
import K2.l_2;
import K2.m_2;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ChannelRegistry {
    private final Map<String, l_2> handlers = new LinkedHashMap<>();

    public void register(String channel, l_2 handler) {
        handlers.put(channel, handler);
    }

    /** A channel with no handler answers notImplemented; a handler that throws answers an error. */
    public void send(String channel, String method, Object arguments, m_2 reply) {
        l_2 handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new k_2(method, arguments), new r_2(reply));
        } catch (RuntimeException e) {
            Log.e("ChannelRegistry", "Uncaught exception in " + channel + "#" + method, e);
            reply.error("error", e.getMessage(), Log.getStackTraceString(e));
        }
    }
}
