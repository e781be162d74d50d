/*
 * Runs the VPN tunnel as a foreground service. onStartCommand treats a start intent as a full
 * restart: it closes any previous tunnel and recovery, builds and establishes a new tunnel, and
 * wires a NetworkRecovery to physical-network callbacks. Anything else is treated as a stop. Stops
 * go through stopTunnel, which detaches the current tunnel and recovery at once and closes them on
 * a worker thread. The static instance and tunFd are published and cleared under the class lock,
 * so a late stop cannot clear them after a newer start has set them.
 */
package com.quamelix.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.wisp.bridge.NetworkRecovery;
import app.wisp.bridge.RecoveryRunnable;
import app.wisp.bridge.StopServiceAction;
import app.wisp.bridge.VpnAppRoutingPlan;
import app.wisp.bridge.VpnServiceAction;
import app.wisp.bridge.VpnStopExecutor;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The tunnel. VPN_START establishes it with the routing, MTU and addresses from the extras and starts
 * network recovery; VPN_STOP, or a failed recovery, closes both off the main thread and then stops
 * the service.
 */
public final class VoipVpnService extends VpnService {
    public static final String ACTION_START = "com.quamelix.app.VPN_START";
    public static final String ACTION_STOP = "com.quamelix.app.VPN_STOP";
    public static final String IPV4_ADDRESS = "172.19.0.1";
    public static final String IPV6_ADDRESS = "fdfe:dcba:9876::1";

    /**
     * Set only after establish succeeds, and cleared together with tunFd once a stop finds no
     * newer tunnel.
     */
    public static volatile VoipVpnService instance;
    /**
     * The raw descriptor number of the current tunnel, or 0 when there is none.
     */
    public static volatile int tunFd;

    private volatile ParcelFileDescriptor tun;
    public NetworkRecovery recovery;
    /**
     * Recorded on every command, stops included, and captured by stopTunnel at the moment it runs.
     */
    private int startId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        // A null intent, as on a sticky restart, or any other action is a stop request.
        if (intent == null || !ACTION_START.equals(intent.getAction())) {
            stopTunnel();
            return START_NOT_STICKY;
        }
        String nodeName = intent.getStringExtra("node_name");
        // Foreground comes first, before the slower routing and establish steps.
        startForeground(1, notification(nodeName));
        // A new start replaces a running tunnel at once.
        closeTunnel(recovery, tun);
        // The old recovery is dropped right after its synchronous close. tun is only replaced once
        // establish succeeds.
        recovery = null;
        ArrayList<String> disallowed = intent.getStringArrayListExtra("disallowed_packages");
        // A missing disallowed list becomes empty. A missing allowed list stays null, which
        // selects disallow mode below.
        VpnAppRoutingPlan plan = new VpnAppRoutingPlan(intent.getStringArrayListExtra("allowed_packages"),
                disallowed == null ? new ArrayList<String>() : disallowed);
        Builder builder = new Builder();
        // An app that is not installed is left out of the routing; the rest still apply.
        for (Object packageName : plan.allowed != null ? plan.allowed : (ArrayList<?>) plan.disallowed) {
            try {
                if (plan.allowed != null) {
                    builder.addAllowedApplication((String) packageName);
                } else {
                    builder.addDisallowedApplication((String) packageName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("VoipVpnService", "routing names an unknown app: " + packageName);
            }
        }
        // The MTU defaults to 1500 when the extra is absent.
        builder.setMtu(intent.getIntExtra("mtu", 1500));
        // The session label falls back to the package name for a null or empty node name.
        builder.setSession(nodeName == null || nodeName.isEmpty() ? getPackageName() : nodeName);
        builder.addAddress(IPV4_ADDRESS, 30);
        builder.addRoute("0.0.0.0", 0);
        // IPv6 is captured unless the extra is explicitly false.
        if (intent.getBooleanExtra("enable_ipv6", true)) {
            builder.addAddress(IPV6_ADDRESS, 126);
            builder.addRoute("::", 0);
        }
        ParcelFileDescriptor established = builder.establish();
        if (established == null) {
            // Consent was revoked.
            Log.e("VoipVpnService", "establish failed: VPN not prepared");
            stopTunnel();
            return START_NOT_STICKY;
        }
        // This is the same lock as the stop worker's check. The worker either sees this tun and
        // keeps instance, or finishes before it is set.
        synchronized (VoipVpnService.class) {
            tun = established;
            tunFd = established.getFd();
            instance = this;
        }
        ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
        recovery = new NetworkRecovery(connectivityManager, new VpnServiceAction(this, 0), new VpnServiceAction(this, 1));
        // INTERNET plus NOT_VPN limits the callbacks to physical networks, keeping this tunnel's
        // own network out.
        NetworkRequest physical = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .build();
        // Every physical network's link and capabilities, and the best one as the default path.
        connectivityManager.registerNetworkCallback(physical, recovery.linkCallback);
        connectivityManager.requestNetwork(physical, recovery.availabilityCallback);
        // Queues a first RecoveryRunnable of kind 0 on the recovery's handler, after both
        // callbacks are registered.
        recovery.handler.post(new RecoveryRunnable(0, recovery));
        // Sticky restarts arrive with a null intent and so end in stopTunnel above.
        return START_STICKY;
    }

    private Notification notification(String nodeName) {
        // Creating the channel again on each start is allowed. Low importance keeps the ongoing
        // notice quiet.
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("vpn", getString(R.string.vpn_channel), NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(this, "vpn")
                .setSmallIcon(R.drawable.ic_vpn)
                .setContentTitle(getString(R.string.vpn_running))
                .setContentText(nodeName)
                .setOngoing(true)
                .build();
    }

    /**
     * Closes the recovery and the tunnel on the stop executor, then stops the service on the main
     * thread unless a newer start has come in meanwhile.
     */
    public void stopTunnel() {
        // The fields are detached before the async close. A start that arrives meanwhile works on
        // cleared fields and never closes these objects again.
        NetworkRecovery oldRecovery = recovery;
        ParcelFileDescriptor oldTun = tun;
        recovery = null;
        tun = null;
        int stopStartId = startId;
        // Closing happens off the calling thread; the service stop is posted back to the main
        // looper afterwards.
        new VpnStopExecutor().executor.execute(() -> {
            closeTunnel(oldRecovery, oldTun);
            synchronized (VoipVpnService.class) {
                // A non-null tun means a newer start has already published its own tunnel, which
                // must stay visible.
                if (tun == null) {
                    instance = null;
                    tunFd = 0;
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> new StopServiceAction(this, stopStartId).invoke());
        });
    }

    /**
     * Closes the recovery before the tunnel descriptor. Either may be null, and a failed
     * descriptor close is only logged.
     */
    private static void closeTunnel(NetworkRecovery oldRecovery, ParcelFileDescriptor oldTun) {
        if (oldRecovery != null) {
            oldRecovery.close();
        }
        if (oldTun != null) {
            try {
                oldTun.close();
            } catch (IOException e) {
                Log.w("VoipVpnService", "close tunnel failed", e);
            }
        }
    }

    /**
     * Called when the system withdraws the VPN permission; it stops the same way as VPN_STOP.
     */
    @Override
    public void onRevoke() {
        stopTunnel();
    }
}
