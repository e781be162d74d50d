/*
 * Immutable pair of a network's link signature and whether its capabilities make it usable, stored
 * per network key in PathStore.paths. CapabilitiesUpdateTask replaces whole instances, and
 * reevaluateDefaultPath reads both fields.
 */
package app.wisp.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkPathState {
    public final boolean usable;
    public final String signature;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof NetworkPathState other)) return false;
        if (usable != other.usable) return false;
        if (!Intrinsics.areEqual(signature, other.signature)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        int result = Boolean.hashCode(usable);
        // Standard 31-multiplier combination. A null signature contributes 0, matching equals,
        // which treats two nulls as equal.
        result = result * 31 + (signature == null ? 0 : signature.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "Path(usable=" + usable + ", signature=" + signature + ")";
    }

    /**
     * Starts with no signature and not usable. CapabilitiesUpdateTask uses this when a network has
     * no entry yet.
     */
    public NetworkPathState() {
        this(null, false);
    }

    public NetworkPathState(String signature, boolean usable) {
        this.usable = usable;
        this.signature = signature;
    }
}
