/*
 * One static Activity reference shared across the app, null until assigned.
 */
package compat;

import android.app.Activity;

public final class ActivityState {
    // The shared current activity; MainActivity clears it on destroy.
    public static Activity current;
}
