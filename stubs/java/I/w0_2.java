// Stand-in for the camera library (not served here): an observer of the camera's state.
package I;

import O.i0_2;

public interface w0_2 extends i0_2 {
}
