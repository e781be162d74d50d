/*
 * Applies one link-signature change to NetworkRecovery's path store, then re-evaluates the default
 * path. Once the recovery is closed, the change is ignored.
 */
package dispatch;

import android.net.Network;

import app.wisp.bridge.NetworkPathState;
import app.wisp.bridge.NetworkRecovery;

import java.util.LinkedHashMap;

/**
 * Kind 8: a network's new link signature. The stored usable flag is kept and only the signature is
 * replaced, the counterpart of CapabilitiesUpdateTask.
 */
public final class IndexedArgsRunnable implements Runnable {
    public final NetworkRecovery recovery;
    public final Network network;
    public final String signature;
    public final int kind;

    public IndexedArgsRunnable(NetworkRecovery recovery, Network network, String signature, int kind) {
        this.recovery = recovery;
        this.network = network;
        this.signature = signature;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (recovery.closed) return;
        LinkedHashMap<String, NetworkPathState> paths = recovery.pathStore.paths;
        // The same key PathStore uses for every network, so all updates for one Network land on
        // one entry.
        String key = network.toString();
        NetworkPathState existing = paths.get(key);
        // A network seen for the first time starts as not usable. For a known one only the
        // signature changes, e.g. stored ("a", true) plus signature "b" gives ("b", true).
        paths.put(key, new NetworkPathState(signature, existing != null && existing.usable));
        recovery.reevaluateDefaultPath(false);
    }
}
