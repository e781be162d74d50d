// Stand-in for the camera library (not served here): a surface request; c is the dynamic range it asks for.
package I;

public final class G0_2 {
    public final D_2 c;

    public G0_2(D_2 dynamicRange) {
        this.c = dynamicRange;
    }
}
