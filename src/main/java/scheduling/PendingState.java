/*
 * One mutable flag, false by default, with no logic of its own.
 */
package scheduling;

public final class PendingState {
    public boolean pending;
}
