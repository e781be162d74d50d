// Stand-in for Flutter's MethodCallHandler (the Flutter engine is a host, not served here).
package K2;

public interface l_2 {
    void onMethodCall(k_2 call, m_2 result);
}
