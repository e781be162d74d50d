// Stand-in for the camera library (not served here): a use case's config; F is its capture-type option.
package O;

public interface T0_2 extends V_2 {
    g_2<V0_2> F = new g_2<>("camerax.core.useCase.captureType");
}
