// Stand-in for the camera library (not served here): the stream-sharing use case, named here only as a config's target class.
package c0;

public final class d_2 {
    private d_2() {
    }
}
