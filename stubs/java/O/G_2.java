// Stand-in for the camera library (not served here): the failure action of GL work that the executor refused.
package O;

import android.util.Log;

public final class G_2 implements Runnable {
    @Override
    public void run() {
        Log.w("GlRenderer", "GL work was refused: the executor is shut down");
    }
}
