// Stand-in for the camera library (not served here): the target options of a config: N the target class, M the target name.
package U;

import O.g_2;

public interface l_2 {
    g_2<Class<?>> N = new g_2<>("camerax.core.target.class");
    g_2<String> M = new g_2<>("camerax.core.target.name");
}
