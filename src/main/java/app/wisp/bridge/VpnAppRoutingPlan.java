/*
 * Value holder for per-app VPN routing: an allowed list, which may be null, and a disallowed
 * collection. equals, hashCode and toString all use both fields.
 */
package app.wisp.bridge;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class VpnAppRoutingPlan {
    public final List allowed;
    public final Object disallowed;

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof VpnAppRoutingPlan)) return false;
        VpnAppRoutingPlan other = (VpnAppRoutingPlan) obj;
        if (!Intrinsics.areEqual(this.allowed, other.allowed)) {
            return false;
        }

        // disallowed is called directly, so it must be non-null for equals and hashCode.
        if (!this.disallowed.equals(other.disallowed)) {
            return false;
        }

        return true;
    }

    public final int hashCode() {
        // A null allowed list hashes as 0, matching equals, which treats two nulls as equal.
        int num = this.allowed == null ? 0 : this.allowed.hashCode();

        return this.disallowed.hashCode() + num * 31;
    }

    public final String toString() {
        return "VpnAppRoutingPlan(allowed=" + this.allowed + ", disallowed=" + this.disallowed + ")";
    }

    public VpnAppRoutingPlan(ArrayList allowed, List disallowed) {
        this.allowed = allowed;
        this.disallowed = disallowed;
    }
}
