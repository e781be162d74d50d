// Stand-in for the camera library (not served here): the camera2 back end's config, built from an options bundle.
package y;

import O.q0_2;

public final class a_2 extends q0_2 {
    public a_2(q0_2 bundle) {
        super(bundle);
    }
}
