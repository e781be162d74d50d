// Stand-in for the camera library (not served here): the camera library's entry object; d is the executor its initialization runs on.
package I;

import java.util.concurrent.Executor;

public final class z_2 {
    public final Executor d;

    public z_2(Executor executor) {
        this.d = executor;
    }
}
