// Stand-in for the camera library (not served here): an options bundle, each option with its value and priority; e copies a config.
package O;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * One value and one priority per option, in insertion order; i and a throw
 * IllegalArgumentException for an absent option, while g returns the default.
 */
public class q0_2 implements V_2 {
    protected final Map<g_2<?>, Object> values = new LinkedHashMap<>();
    protected final Map<g_2<?>, U_2> priorities = new LinkedHashMap<>();

    protected q0_2() {
    }

    protected q0_2(V_2 source) {
        for (g_2<?> option : source.f()) {
            values.put(option, source.i(option));
            priorities.put(option, source.a(option));
        }
    }

    public static q0_2 e(V_2 config) {
        return new q0_2(config);
    }

    @Override
    public Set<g_2<?>> f() {
        return Collections.unmodifiableSet(values.keySet());
    }

    @Override
    public <T> U_2 a(g_2<T> option) {
        if (!priorities.containsKey(option)) {
            throw new IllegalArgumentException("Option does not exist: " + option);
        }
        return priorities.get(option);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T i(g_2<T> option) {
        if (!values.containsKey(option)) {
            throw new IllegalArgumentException("Option does not exist: " + option);
        }
        return (T) values.get(option);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T g(g_2<T> option, T valueIfMissing) {
        return values.containsKey(option) ? (T) values.get(option) : valueIfMissing;
    }
}
