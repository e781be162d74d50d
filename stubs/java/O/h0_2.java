// Stand-in for the camera library (not served here): an observable; d adds an observer.
package O;

public interface h0_2 {
    void d(i0_2 observer);
}
