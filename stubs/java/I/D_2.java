// Stand-in for the camera library (not served here): a dynamic range; a tells whether it wants YUV input frames.
package I;

public final class D_2 {
    private final boolean yuv;

    public D_2(boolean yuv) {
        this.yuv = yuv;
    }

    public boolean a() {
        return yuv;
    }
}
