// Stand-in for the camera library (not served here): a mutable config (v: insert with the optional priority, s: insert with a priority).
package O;

public interface m0 extends V_2 {
    <T> void v(g_2<T> option, T value);

    <T> void s(g_2<T> option, U_2 priority, T value);
}
