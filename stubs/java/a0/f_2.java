// Stand-in for the camera library (not served here): the GL renderer's input format.
package a0;

public enum f_2 {
    DEFAULT,
    YUV
}
