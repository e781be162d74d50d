// Stand-in for Kotlin's closeFinally (kotlin-stdlib): closes, keeping a close failure as suppressed.
package compat;

import java.io.Closeable;

public final class Closeables {
    private Closeables() {
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }
}
