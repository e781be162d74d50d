// Stand-in for the camera library (not served here): the stream-sharing use case's config, built from an options bundle.
package c0;

import O.T0_2;
import O.q0_2;

public final class e_2 extends q0_2 implements T0_2 {
    public e_2(q0_2 bundle) {
        super(bundle);
    }
}
