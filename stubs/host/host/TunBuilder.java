// Stand-in for the TUN device behind VpnService.Builder (a device that the Android host here does not
// have): a Robolectric shadow that keeps the tunnel's settings and, once the app holds VPN consent,
// establishes it on a real file descriptor, a file under the app's cache dir.
package host;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class TunBuilder {
    /** Told each tunnel that is established, with its settings. */
    public static Consumer<TunBuilder> onEstablished = tunnel -> { };

    @RealObject
    private VpnService.Builder realBuilder;
    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> allowed = new ArrayList<>();
    public final List<String> disallowed = new ArrayList<>();
    public int mtu;
    public String session;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // Any address and prefix length are kept here; the platform Builder throws
        // IllegalArgumentException for an invalid address or prefix length.
        addresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        // Zero or a negative MTU is kept here; the platform Builder throws
        // IllegalArgumentException for it.
        this.mtu = mtu;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        // Allowed and disallowed lists can both be filled here; the platform Builder throws
        // UnsupportedOperationException once the other kind was added.
        allowed.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        disallowed.add(packageName);
        return realBuilder;
    }

    /** Null when the app does not hold VPN consent, as on a device. */
    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        if (VpnService.prepare(app) != null) {
            return null;
        }
        ParcelFileDescriptor tun = ParcelFileDescriptor.open(File.createTempFile("tun", ".dev", app.getCacheDir()),
                ParcelFileDescriptor.MODE_READ_WRITE);
        onEstablished.accept(this);
        return tun;
    }

    @Override
    public String toString() {
        return "session=" + session + " mtu=" + mtu + " addresses=" + addresses + " routes=" + routes
                + " allowed=" + allowed + " disallowed=" + disallowed;
    }
}
