// Stand-in for the camera library (not served here): an extendable builder; a is its mutable config.
package I;

import O.m0;

public interface E_2 {
    m0 a();
}
