/*
 * Posted by RecoveryNetworkCallback onto the NetworkRecovery handler thread. Kind 0 comes from
 * onLost in mode 0, kind 1 from onAvailable in mode 1, and kind 2 from onLost in mode 1. Running
 * on that single thread keeps pathStore, pathStates and the recovery state consistent with the
 * other tasks posted there.
 */
package app.wisp.bridge;

import android.net.Network;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 forgets a lost network's path data, kind 1 records the network in pathStore.defaultKey,
 * and any other kind clears it on loss. Every kind then re-evaluates the default path.
 */
public final class NetworkEventTask implements Runnable {
    public final int kind;
    public final NetworkRecovery recovery;
    public final Network network;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                NetworkRecovery networkRecovery = recovery;
                Network network = this.network;
                // After close, events still queued or racing the shutdown are ignored.
                if (networkRecovery.closed) return;
                PathStore store = networkRecovery.pathStore;
                String key = network.toString();
                Intrinsics.checkNotNullExpressionValue(key, "toString(...)");
                // Both maps are cleared, so a later report for the same network starts fresh.
                // CapabilitiesUpdateTask then sees no earlier false and does not force recovery.
                store.paths.remove(key);
                networkRecovery.pathStates.remove(network.toString());
                // A loss never forces recovery. Only a change in the computed default signature
                // triggers work.
                networkRecovery.reevaluateDefaultPath(false);
                return;
            }
            case 1: {
                NetworkRecovery networkRecovery = recovery;
                Network network = this.network;
                if (networkRecovery.closed) return;
                PathStore store = networkRecovery.pathStore;
                String key = network.toString();
                Intrinsics.checkNotNullExpressionValue(key, "toString(...)");
                // This replaces any previous default. If the new network has no signature or is
                // not usable yet, the re-evaluation sees null and treats the physical network as
                // unavailable.
                store.defaultKey = key;
                networkRecovery.reevaluateDefaultPath(false);
                return;
            }
            default: {
                NetworkRecovery networkRecovery = recovery;
                Network network = this.network;
                if (networkRecovery.closed) return;
                PathStore store = networkRecovery.pathStore;
                String key = network.toString();
                Intrinsics.checkNotNullExpressionValue(key, "toString(...)");
                // The key is cleared only when the lost network is the current default. If an
                // older default is lost after a newer onAvailable, the newer key is kept.
                if (Intrinsics.areEqual(store.defaultKey, key)) {
                    store.defaultKey = null;
                }
                networkRecovery.reevaluateDefaultPath(false);
            }
        }
    }

    public NetworkEventTask(NetworkRecovery networkRecovery, Network network, int kind) {
        this.kind = kind;
        this.recovery = networkRecovery;
        this.network = network;
    }
}
