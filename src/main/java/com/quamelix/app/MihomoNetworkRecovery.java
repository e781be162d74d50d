/*
 * Singleton that loads the native library once on class load and exposes two native network calls
 * returning int codes.
 */
package com.quamelix.app;

public final class MihomoNetworkRecovery {
    public static final MihomoNetworkRecovery INSTANCE = new MihomoNetworkRecovery();

    static {
        System.loadLibrary("mihomo");
    }

    public final native int resetNetwork();

    public final native int verifyNetwork();
}
