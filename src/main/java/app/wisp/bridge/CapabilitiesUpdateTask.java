/*
 * Applies one capabilities report to NetworkRecovery on its handler thread. It records the
 * validated flag per network key in pathStates and replaces the usable bit of that network's
 * NetworkPathState in pathStore.paths, keeping its signature. It then calls reevaluateDefaultPath,
 * which decides whether the default path changed.
 */
package app.wisp.bridge;

import android.net.Network;

import kotlin.jvm.internal.Intrinsics;

public final class CapabilitiesUpdateTask implements Runnable {
    public final boolean usable;
    public final Network network;
    public final boolean flag;
    public final NetworkRecovery recovery;

    @Override
    public final void run() {
        NetworkRecovery networkRecovery = recovery;
        Network network = this.network;
        boolean validated = flag;
        boolean usableNow = usable;
        // Once shutdown has set closed, late reports are dropped without touching the shared maps.
        if (networkRecovery.closed) return;
        String key = network.toString();
        Intrinsics.checkNotNullExpressionValue(key, "toString(...)");
        // True only for a move from a recorded false to validated. A network seen for the first
        // time has no entry (null), so it does not count. This must be read before the put below
        // overwrites the old value.
        boolean wasUsableFlag = validated && Intrinsics.areEqual(networkRecovery.pathStates.get(key), Boolean.FALSE);
        networkRecovery.pathStates.put(key, Boolean.valueOf(validated));
        PathStore store = networkRecovery.pathStore;
        NetworkPathState existingPathState = store.paths.get(key);
        if (existingPathState == null) {
            // A network with no link-properties report yet starts with a null signature, so
            // reevaluateDefaultPath cannot treat it as a usable default path.
            existingPathState = new NetworkPathState();
        }
        String pathSignature = existingPathState.signature;
        // A new NetworkPathState is stored because the class is immutable. Only usable changes
        // here.
        store.paths.put(key, new NetworkPathState(pathSignature, usableNow));
        NetworkRecovery networkRecovery2 = networkRecovery;
        // Forces recovery only for that move on the network held in pathStore.defaultKey, while
        // state.changed is set and no attempt is pending.
        networkRecovery2.reevaluateDefaultPath(wasUsableFlag && Intrinsics.areEqual(networkRecovery.pathStore.defaultKey, key) && networkRecovery.state.changed && !networkRecovery.recoveryPending);
    }

    public CapabilitiesUpdateTask(NetworkRecovery networkRecovery, Network network, boolean validated, boolean usable) {
        this.recovery = networkRecovery;
        this.network = network;
        this.flag = validated;
        this.usable = usable;
    }
}
