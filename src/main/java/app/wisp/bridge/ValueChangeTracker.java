/*
 * Tracks a string across updates: every accepted update stores the value and raises changeCount,
 * and true is returned only for a non-null value once some change has been seen. The first value
 * is accepted without counting as a change.
 */
package app.wisp.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class ValueChangeTracker {
    public boolean initialized;
    public boolean changed;
    public String lastValue;
    public long changeCount;

    public final boolean update(String str, boolean force) {
        if (!this.initialized || !Intrinsics.areEqual(str, this.lastValue) || force) {
            // Example: "a" gives false, "a" again false, "b" true, then forced "b" true, because
            // changed never resets.
            if (this.initialized || str == null) {
                this.changed = true;
            }
            this.initialized = true;
            this.lastValue = str;
            this.changeCount++;
            if (str != null && this.changed) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }
}
