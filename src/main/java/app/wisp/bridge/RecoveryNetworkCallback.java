/*
 * Network callback that only forwards events to the NetworkRecovery handler thread and changes no
 * state itself. In mode 0 it turns capability changes into usable and validated bits for
 * CapabilitiesUpdateTask, turns link properties into a text signature, and reports losses as
 * NetworkEventTask kind 0. In mode 1 it reports onAvailable as kind 1 and onLost as kind 2. The
 * other callbacks fall back to the base class.
 */
package app.wisp.bridge;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;

import dispatch.IndexedArgsRunnable;

import java.net.InetAddress;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class RecoveryNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final NetworkRecovery owner;
    public final int mode;

    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        switch (mode) {
            default: {
                super.onCapabilitiesChanged(network, networkCapabilities);
                return;
            }
            case 0: {
                Intrinsics.checkNotNullParameter(network, "network");
                Intrinsics.checkNotNullParameter(networkCapabilities, "caps");
                // Usable needs internet capability and a non-VPN network, so the tunnel's own
                // network never counts as a physical path.
                boolean usable = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
                boolean isValidated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                NetworkRecovery recovery = owner;
                // Posting keeps callback threads away from the maps. CapabilitiesUpdateTask
                // applies the values on the handler thread.
                recovery.handler.post(new CapabilitiesUpdateTask(recovery, network, isValidated, usable));
            }
        }
    }

    public RecoveryNetworkCallback(NetworkRecovery owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    public void onAvailable(Network network) {
        switch (mode) {
            default: {
                super.onAvailable(network);
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(network, "network");
                this.owner.handler.post(new NetworkEventTask(this.owner, network, 1));
            }
        }
    }

    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        switch (mode) {
            default: {
                super.onLinkPropertiesChanged(network, linkProperties);
                return;
            }
            case 0: {
                Intrinsics.checkNotNullParameter(network, "network");
                Intrinsics.checkNotNullParameter(linkProperties, "props");
                String interfaceName = linkProperties.getInterfaceName();
                Iterable linkAddresses = linkProperties.getLinkAddresses();
                Intrinsics.checkNotNullExpressionValue(linkAddresses, "getLinkAddresses(...)");
                // The size is only a capacity hint; 10 is used when the iterable has no known
                // size.
                ArrayList addressList = new ArrayList(CollectionsKt.collectionSizeOrDefault(linkAddresses, 10));
                for (LinkAddress address : (Iterable<LinkAddress>) linkAddresses) {
                    addressList.add(address.toString());
                }
                // Sorting makes the same addresses in a different order give the same text, so
                // reordering alone does not look like a path change.
                String addresses = CollectionsKt.joinToString(CollectionsKt.sorted(addressList), ",", "", "", -1, "...", null);
                Iterable routes = linkProperties.getRoutes();
                Intrinsics.checkNotNullExpressionValue(routes, "getRoutes(...)");
                ArrayList routeList = new ArrayList(CollectionsKt.collectionSizeOrDefault(routes, 10));
                for (RouteInfo route : (Iterable<RouteInfo>) routes) {
                    routeList.add(route.toString());
                }
                String routeText = CollectionsKt.joinToString(CollectionsKt.sorted(routeList), ",", "", "", -1, "...", null);
                Iterable dnsServers = linkProperties.getDnsServers();
                Intrinsics.checkNotNullExpressionValue(dnsServers, "getDnsServers(...)");
                ArrayList dnsList = new ArrayList();
                for (InetAddress dnsServer : (Iterable<InetAddress>) dnsServers) {
                    String hostAddress = dnsServer.getHostAddress();
                    // Servers with a null host address are skipped rather than written as "null".
                    if (hostAddress != null) {
                        dnsList.add(hostAddress);
                    }
                }
                // Sorted for the same reason as addresses and routes.
                String dns = CollectionsKt.joinToString(CollectionsKt.sorted(dnsList), ",", "", "", -1, "...", null);
                String[] parts = new String[5];
                parts[0] = interfaceName;
                parts[1] = addresses;
                parts[2] = routeText;
                parts[3] = dns;
                parts[4] = String.valueOf(linkProperties.getMtu());
                // For example, interface wlan0, one address A, one route R, one DNS server D and
                // MTU 1500 give "wlan0|A|R|D|1500". A null interface name is written as "null".
                String signature = CollectionsKt.joinToString(CollectionsKt.listOf(parts), "|", "", "", -1, "...", null);
                // The signature is posted with the owner and network so the update runs on the
                // handler thread.
                this.owner.handler.post(new IndexedArgsRunnable(this.owner, network, signature, 8));
            }
        }
    }

    @Override
    public final void onLost(Network network) {
        switch (mode) {
            default: {
                Intrinsics.checkNotNullParameter(network, "network");
                this.owner.handler.post(new NetworkEventTask(this.owner, network, 2));
                return;
            }
            // Mode 0 falls through to the kind 0 post below, which forgets the lost network's path
            // data.
            case 0: 
        }
        Intrinsics.checkNotNullParameter(network, "network");
        this.owner.handler.post(new NetworkEventTask(this.owner, network, 0));
    }
}
