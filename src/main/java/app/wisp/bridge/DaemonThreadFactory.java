/*
 * Builds daemon threads named WispVpnStop, so the VpnStopExecutor worker never keeps the JVM from
 * exiting.
 */
package app.wisp.bridge;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "WispVpnStop");
        thread.setDaemon(true);
        return thread;
    }
}
