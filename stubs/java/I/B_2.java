// Stand-in for the camera library (not served here): the camera library's own config, built from an options bundle.
package I;

import O.q0_2;

public final class B_2 extends q0_2 {
    public B_2(q0_2 bundle) {
        super(bundle);
    }
}
