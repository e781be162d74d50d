// Stand-in for the Flutter engine's Dart side and for the device around the app (the engine and the
// Android system are hosts, not rebuilt here). It starts the app under Robolectric from its manifest,
// sends each line of a commands file as a method-channel call or a host action, and prints one line
// per reply: "<line> success <JSON>", "<line> error <code> <message> <details>" or
// "<line> notImplemented". A reply that comes later (after time passes) is printed when it comes.
package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.IpPrefix;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.net.VpnService;
import android.os.Looper;

import app.wisp.bridge.NetworkRecovery;
import app.wisp.bridge.VpnStopExecutor;

import com.quamelix.app.MainActivity;
import com.quamelix.app.NodeProbeService;
import com.quamelix.app.VoipVpnService;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVpnService;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    /** How long a channel call may take, in real time, before its reply is left to come later. */
    static final long REPLY_WAIT_MS = 3000;
    static final long TIME_STEP_MS = 50;

    private final Consumer<String> out;
    public ActivityController<MainActivity> activity;
    private ServiceController<NodeProbeService> probe;
    private ServiceController<VoipVpnService> vpn;
    private int startId;
    private int unboundSeen;
    private final Map<Integer, Network> networks = new LinkedHashMap<>();
    private final List<Integer> unanswered = new ArrayList<>();

    public Host(Consumer<String> out) {
        this.out = out;
    }

    /** The app's start: the application (made by Robolectric from the manifest), then MainActivity. */
    public MainActivity start() throws Exception {
        TunBuilder.onEstablished = tunnel -> out.accept("tun " + tunnel);
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        prepareProbeService();
        // The device's system screens: VPN consent, and the package installer for APK files. Starting
        // an activity that nothing on the device handles fails, as on a device.
        ComponentName consent = new ComponentName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(consent);
        ShadowVpnService.setPrepareResult(new Intent().setComponent(consent));
        IntentFilter installer = new IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive");
        installer.addCategory(Intent.CATEGORY_DEFAULT);
        addActivity(new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart"), installer);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        return activity.get();
    }

    public void runFile(Path commands) throws Exception {
        List<String> lines = Files.readAllLines(commands);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                run(i + 1, line);
            }
        }
        for (int number : unanswered) {
            out.accept(number + " no reply");
        }
    }

    public void run(int number, String line) throws Exception {
        String[] parts = line.split("\\s+", line.startsWith("@") ? 2 : 3);
        if (line.startsWith("@")) {
            JSONObject args = parts.length > 1 ? new JSONObject(parts[1]) : new JSONObject();
            out.accept(number + " " + action(parts[0].substring(1), args));
            settle();
            return;
        }
        Object arguments = parts.length > 2 ? fromJson(new JSONTokener(parts[2]).nextValue()) : null;
        unanswered.add(number);
        activity.get().channels.send(parts[0], parts[1], arguments, new K2.m_2() {
            @Override
            public void success(Object result) {
                answer(number, "success " + toJson(result));
            }

            @Override
            public void error(String code, String message, Object details) {
                answer(number, "error " + code + " " + message + " " + toJson(details));
            }

            @Override
            public void notImplemented() {
                answer(number, "notImplemented");
            }
        });
        // The wait is in real time and only idles loopers, so the host's clock stands still
        // meanwhile: a reply due after a delay comes only after a later @time.
        long deadline = System.currentTimeMillis() + REPLY_WAIT_MS;
        do {
            settle();
            if (!unanswered.contains(number)) return;
            Thread.sleep(10);
        } while (System.currentTimeMillis() < deadline);
    }

    private void answer(int number, String reply) {
        unanswered.remove((Integer) number);
        out.accept(number + " " + reply);
        // Activities that the app starts are only recorded and printed here; nothing runs them,
        // where a device would open them.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            out.accept("started " + started + " clip=" + (started.getClipData() == null ? null : started.getClipData().getItemAt(0).getUri()));
        }
    }

    private String action(String name, JSONObject args) throws Exception {
        switch (name) {
            case "consent": {
                ShadowActivity.IntentForResult screen = shadowOf(activity.get()).getNextStartedActivityForResult();
                if (screen == null) return "no consent screen is open";
                boolean accept = args.optBoolean("accept");
                if (accept) {
                    ShadowVpnService.setPrepareResult(null);
                }
                shadowOf(activity.get()).receiveResult(screen.intent, accept ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                return accept ? "consent accepted" : "consent refused";
            }
            case "app":
                return installApp(args);
            case "network":
                return network(args);
            case "time": {
                long ms = args.getLong("ms");
                // Unlike a real clock, time jumps in 50 ms steps with queued work run after each,
                // so work due inside a step runs at that step's end; 7000 ms is 140 steps.
                for (long passed = 0; passed < ms; passed += TIME_STEP_MS) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(TIME_STEP_MS, ms - passed)));
                    settle();
                }
                return ms + " ms passed";
            }
            case "crash": {
                Class<?> type = Class.forName(args.getString("exception"));
                String message = args.optString("message");
                Thread thread = new Thread(() -> {
                    try {
                        throw (RuntimeException) type.getConstructor(String.class).newInstance(message);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException("not an unchecked exception: " + type, e);
                    }
                }, args.optString("thread", "worker"));
                thread.start();
                thread.join();
                return "thrown " + type.getSimpleName() + " on thread " + thread.getName();
            }
            case "exit": {
                ActivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
                // Only the record is added; no process exits, unlike a real exit.
                shadowOf(manager).addApplicationExitInfo(args.getString("process"), args.getInt("pid"),
                        args.getInt("reason"), args.optInt("status"));
                return "exit record added";
            }
            case "setting": {
                // A setting of the stand-ins, such as mihomo.verify.address for the native verify.
                for (Iterator<String> keys = args.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    System.setProperty(key, args.getString(key));
                }
                return "settings " + args;
            }
            case "window": {
                if (args.has("multiWindow")) {
                    shadowOf(activity.get()).setInMultiWindowMode(args.getBoolean("multiWindow"));
                }
                android.content.res.Configuration configuration =
                        new android.content.res.Configuration(activity.get().getResources().getConfiguration());
                configuration.smallestScreenWidthDp = args.optInt("smallestWidthDp", configuration.smallestScreenWidthDp);
                activity.configurationChange(configuration);
                return "orientation " + activity.get().getRequestedOrientation();
            }
            default:
                return "unknown host action @" + name;
        }
    }

    /** Puts a launcher app on the device, with a solid-colour icon. */
    private String installApp(JSONObject args) throws Exception {
        String packageName = args.getString("package");
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = args.getString("label");
        info.applicationInfo.flags = args.optBoolean("system") ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        addActivity(new ComponentName(packageName, packageName + ".Main"), filter);
        if (args.optBoolean("browser")) {
            IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
            links.addCategory(Intent.CATEGORY_DEFAULT);
            links.addCategory(Intent.CATEGORY_BROWSABLE);
            links.addDataScheme("http");
            links.addDataScheme("https");
            addActivity(new ComponentName(packageName, packageName + ".Browse"), links);
        }
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xFF000000 | packageName.hashCode());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName,
                new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), icon));
        return "app " + packageName + " installed";
    }

    private static void addActivity(ComponentName component, IntentFilter filter) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Makes, changes or loses a physical network, and tells the app's network callbacks as the system
     * would: every callback hears of its capabilities and link, and of its loss; onAvailable goes out
     * for the network that becomes the default.
     */
    private String network(JSONObject args) throws Exception {
        int id = args.getInt("id");
        // Every registered callback hears of every network, whatever request it was registered
        // with, unlike Android, which matches each callback against its request.
        List<ConnectivityManager.NetworkCallback> callbacks = new ArrayList<>(shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).getNetworkCallbacks());
        // One Network object per id, so later messages for an id reuse it until it is lost.
        Network network = networks.computeIfAbsent(id, ShadowNetwork::newInstance);
        if (args.optBoolean("lost")) {
            networks.remove(id);
            for (ConnectivityManager.NetworkCallback callback : callbacks) callback.onLost(network);
            return "network " + id + " lost";
        }
        // Every network reports the Wi-Fi transport, whatever its interface name, rmnet0 and eth0
        // included.
        NetworkCapabilities.Builder capabilities = new NetworkCapabilities.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        if (args.optBoolean("validated")) {
            capabilities.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        LinkProperties link = new LinkProperties();
        link.setInterfaceName(args.optString("interface", "wlan0"));
        JSONArray addresses = args.optJSONArray("addresses");
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            link.addLinkAddress(new LinkAddress(addresses.getString(i)));
        }
        JSONArray routes = args.optJSONArray("routes");
        for (int i = 0; routes != null && i < routes.length(); i++) {
            link.addRoute(new RouteInfo(new IpPrefix(routes.getString(i)), null, link.getInterfaceName(), RouteInfo.RTN_UNICAST));
        }
        List<InetAddress> dns = new ArrayList<>();
        JSONArray servers = args.optJSONArray("dns");
        for (int i = 0; servers != null && i < servers.length(); i++) {
            dns.add(InetAddress.getByName(servers.getString(i)));
        }
        link.setDnsServers(dns);
        link.setMtu(args.optInt("mtu", 1500));
        for (ConnectivityManager.NetworkCallback callback : callbacks) {
            // onAvailable goes out again on every default message, even for a network already
            // announced, where Android calls it once per network; a network sent without default
            // never gets it.
            if (args.optBoolean("default")) callback.onAvailable(network);
            callback.onCapabilitiesChanged(network, capabilities.build());
            callback.onLinkPropertiesChanged(network, link);
        }
        return "network " + id + " " + (args.optBoolean("default") ? "default " : "") + "set";
    }

    /**
     * Lets the app's queued work run: the main and background loopers, the VPN stop worker and the
     * network recovery's executor, and the probe service's life as the system would run it.
     */
    public void settle() {
        // Three rounds of idling, not a run until nothing is left: work that the third round
        // queues waits for the next settle, where on a device it would simply run.
        for (int round = 0; round < 3; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    try {
                        shadowOf(looper).idle();
                    } catch (RuntimeException quitting) {
                        // The looper quit meanwhile.
                    }
                }
            }
            startedServices();
            flush(VpnStopExecutor.worker);
            VoipVpnService service = VoipVpnService.instance;
            NetworkRecovery recovery = service == null ? null : service.recovery;
            if (recovery != null) flush(recovery.executor);
            probeLifecycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The system's part for started services: each intent that the app started goes to the VPN
     * service, made when it is not running; a service that stopped itself for its latest start is
     * destroyed.
     */
    private void startedServices() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (vpn == null) {
                vpn = Robolectric.buildService(VoipVpnService.class, intent).create();
            }
            // Every started-service intent goes to VoipVpnService, whatever component it names,
            // always with start flags 0, unlike Android, which resolves the component.
            vpn.withIntent(intent).startCommand(0, ++startId);
        }
        if (vpn != null && shadowOf(vpn.get()).isStoppedBySelf() && shadowOf(vpn.get()).getStopSelfId() == startId) {
            vpn.destroy();
            vpn = null;
        }
    }

    private static void flush(ExecutorService executor) {
        try {
            executor.submit(() -> { }).get();
        } catch (Exception shutDown) {
            // Nothing more runs there.
        }
    }

    /** A probe service ready for the app's next bind: made, and its binder handed to bindService. */
    private void prepareProbeService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NodeProbeService.class);
        probe = Robolectric.buildService(NodeProbeService.class, intent).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), probe.get().onBind(intent));
    }

    /**
     * The system's part: a probe service that its app unbound, or that stopped itself, is destroyed; a
     * probe process that killed itself breaks its binding, which the app hears as a disconnect.
     */
    private void probeLifecycle() {
        List<ServiceConnection> unbound = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections();
        boolean unboundNow = unbound.size() > unboundSeen;
        unboundSeen = unbound.size();
        // Any new unbind of any connection destroys the probe, where Android destroys a bound-only
        // service only when its last client unbinds; a fresh probe is then made for the next bind.
        if (!unboundNow && !shadowOf(probe.get()).isStoppedBySelf()) return;
        probe.destroy();
        int pid = android.os.Process.myPid();
        // The probe runs in the app's own process here, so a kill of this pid stands for the probe
        // process dying, and only main.channel hears the disconnect.
        if (ShadowProcess.wasKilled(pid)) {
            ShadowProcess.clearKilledProcesses();
            MainActivity main = activity == null ? null : activity.get();
            if (main != null && main.channel != null && main.channel.bound) {
                main.channel.onServiceDisconnected(new ComponentName(main, NodeProbeService.class));
            }
        }
        prepareProbeService();
    }

    static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(fromJson(((JSONArray) value).get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    static String toJson(Object value) {
        if (value == null) return "null";
        if (value instanceof Map) {
            StringBuilder text = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (text.length() > 1) text.append(',');
                text.append(JSONObject.quote(String.valueOf(entry.getKey()))).append(':').append(toJson(entry.getValue()));
            }
            return text.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder text = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                if (text.length() > 1) text.append(',');
                text.append(toJson(item));
            }
            return text.append(']').toString();
        }
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            boolean png = bytes.length > 8 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
            return JSONObject.quote("<" + bytes.length + " bytes" + (png ? ", PNG" : "") + ">");
        }
        if (value instanceof Number || value instanceof Boolean) return value.toString();
        return JSONObject.quote(value.toString());
    }
}
