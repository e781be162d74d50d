// Stand-in for the camera library (not served here): one frame's information; d tells whether the frame can be read as YUV.
package I;

public final class l_2 {
    public final boolean d;

    public l_2(boolean yuvReadable) {
        this.d = yuvReadable;
    }
}
