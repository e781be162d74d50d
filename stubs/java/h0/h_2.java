// Stand-in for the futures library's completer (not served here): it completes a CompletableFuture.
package h0;

import java.util.concurrent.CompletableFuture;

public final class h_2 {
    public final CompletableFuture<Object> future = new CompletableFuture<>();

    public boolean set(Object value) {
        return future.complete(value);
    }

    public boolean setException(Throwable error) {
        return future.completeExceptionally(error);
    }

    public boolean setCancelled() {
        return future.cancel(false);
    }
}
