/*
 * Loads the native library and exposes one native probe call taking and returning bytes.
 */
package com.quamelix.app;

public final class NodeProbeNative {
    static {
        System.loadLibrary("mihomo");
    }

    public static final native byte[] testNode(byte[] request);
}
