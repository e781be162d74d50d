// Stand-in for Flutter's MethodChannel.Result (the Flutter engine is a host, not served here).
package K2;

public interface m_2 {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
