// Stand-in for the Flutter engine's one-value reply callback (the engine is a host, not served here).
package channel;

public interface ResultCallback {
    void success(Object result);
}
