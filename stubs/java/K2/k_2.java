// Stand-in for Flutter's MethodCall (the Flutter engine is a host, not served here): a is the
// method name, b the decoded arguments.
package K2;

public final class k_2 {
    public final String a;
    public final Object b;

    public k_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }
}
