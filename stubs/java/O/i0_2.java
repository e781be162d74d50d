// Stand-in for the camera library (not served here): an observer of an observable's values.
package O;

public interface i0_2 {
    void a(Object value);
}
