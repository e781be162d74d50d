/*
 * Hands out one shared single-thread executor whose worker is a daemon WispVpnStop thread. Every
 * instance wraps the same static worker, so tasks from all instances run one at a time in
 * submission order.
 */
package app.wisp.bridge;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.Intrinsics;

public final class VpnStopExecutor {
    public static final ExecutorService worker = Executors.newSingleThreadExecutor(new DaemonThreadFactory());
    public final Executor executor;

    public VpnStopExecutor() {
        ExecutorService executorService = worker;
        Intrinsics.checkNotNullParameter(executorService, "worker");
        this.executor = executorService;
    }
}
