// Stand-in for an observer of the camera library's values (not served here).
package J2;

import O.i0_2;

public interface q_2 extends i0_2 {
}
