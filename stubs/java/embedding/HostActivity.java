// Stand-in for the Flutter host activity (the Flutter engine is a host, not served here). Its
// onCreate runs the engine hook, where the app registers its method-channel handlers.
package embedding;

import android.app.Activity;
import android.os.Bundle;

public abstract class HostActivity extends Activity {
    public final ChannelRegistry channels = new ChannelRegistry();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureEngine(channels);
    }

    /** The engine hook: called once the activity exists, before the Dart side sends any call. */
    public void configureEngine(ChannelRegistry registry) {
    }
}
