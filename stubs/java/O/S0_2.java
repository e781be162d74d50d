// Stand-in for the camera library (not served here): a use-case config builder; b builds its config.
package O;

public interface S0_2 {
    T0_2 b();
}
