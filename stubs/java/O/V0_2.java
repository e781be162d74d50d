// Stand-in for the camera library (not served here): the capture type of a use case.
package O;

public enum V0_2 {
    STREAM_SHARING
}
