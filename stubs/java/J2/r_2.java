// Stand-in for the reply object that the Flutter engine hands to every method-call handler (the
// engine is a host, not served here). It passes the one answer on to the Dart side's reply.
package J2;

import K2.m_2;

import channel.ResultCallback;

public final class r_2 implements m_2, ResultCallback {
    private final m_2 reply;

    public r_2(m_2 reply) {
        this.reply = reply;
    }

    @Override
    public void success(Object result) {
        reply.success(result);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        reply.error(errorCode, errorMessage, errorDetails);
    }

    @Override
    public void notImplemented() {
        reply.notImplemented();
    }
}
