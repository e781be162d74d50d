// Stand-in for the camera library (not served here): a readable config (f: its options, a: an option's priority, i: its value, g: its value or a
// default).
package O;

import java.util.Set;

public interface V_2 {
    Set<g_2<?>> f();

    <T> U_2 a(g_2<T> option);

    <T> T i(g_2<T> option);

    <T> T g(g_2<T> option, T valueIfMissing);
}
