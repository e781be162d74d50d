/*
 * Drives the app's VPN method channel and its network recovery through the host, one command line
 * or host action at a time, and checks the printed replies and the messages logged under
 * WispNetworkRecovery. Each test gets consent through prepare and @consent and starts the tunnel.
 * It then feeds @network paths, @setting addresses for the native reset and verify, and @time
 * steps so that recovery's delayed retries come due. Reply numbers keep counting across run calls
 * within one test, as the 4 to 6 of the second batch in the first test show. stopTunnel runs after
 * every test so that no tunnel outlives it.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.ServiceInfo;

import com.quamelix.app.VoipVpnService;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class VpnTest extends HostCase {
    private static final String WIFI = "@network {\"id\":100,\"interface\":\"wlan0\",\"addresses\":[\"192.168.1.5/24\"],"
            + "\"routes\":[\"0.0.0.0/0\"],\"dns\":[\"1.1.1.1\"],\"mtu\":1500,\"default\":true,\"validated\":";

    @After
    public void stopTunnel() throws Exception {
        run("app.wisp/vpn stop");
        // The reset address is a system property, so without this it would carry over into the
        // next test's recovery.
        System.clearProperty("mihomo.reset.address");
    }

    private void startWithConsent() throws Exception {
        // Consent is given before start, and only the app itself is routed through the tunnel,
        // whose session is named Osaka.
        run("app.wisp/vpn prepare", "@consent {\"accept\":true}",
                "app.wisp/vpn start {\"allowedPackages\":[\"com.quamelix.app\"],\"nodeName\":\"Osaka\"}");
    }

    /** The setting that points the native reset at a controller and the native verify at a server. */
    private static String resetAndVerify(int controllerPort, int verifyPort) {
        return "@setting {\"mihomo.reset.address\":\"127.0.0.1:" + controllerPort + "\",\"mihomo.verify.address\":\"127.0.0.1:"
                + verifyPort + "\"}";
    }

    private String recoveryLog() {
        StringBuilder text = new StringBuilder();
        // Every call reads the tag's whole log, so tests call ShadowLog.clear before a phase whose
        // messages must be new.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WispNetworkRecovery")) text.append(item.msg).append('\n');
        return text.toString();
    }

    @Test
    public void prepareAsksForConsentOnce() throws Exception {
        List<String> printed = run("app.wisp/vpn prepare", "app.wisp/vpn prepare", "@consent {\"accept\":false}");
        // Drops the host's lines for started activities, such as the consent screen, which this
        // test does not check.
        printed.removeIf(line -> line.startsWith("started"));
        assertEquals(List.of("2 error PREPARE_IN_PROGRESS Another prepare() is in flight null", "1 success false",
                "3 consent refused"), printed);
        // After acceptance the waiting prepare answers true, and a later prepare answers true at
        // once without a screen.
        printed = run("app.wisp/vpn prepare", "@consent {\"accept\":true}", "app.wisp/vpn prepare");
        printed.removeIf(line -> line.startsWith("started"));
        assertEquals(List.of("4 success true", "5 consent accepted", "6 success true"), printed);
    }

    @Test
    public void startRunsTheTunnelAsAskedAndStopClosesIt() throws Exception {
        assertEquals("success false", reply("app.wisp/vpn isRunning"));
        List<String> printed = run("app.wisp/vpn prepare", "@consent {\"accept\":true}",
                "app.wisp/vpn start {\"allowedPackages\":[\"com.quamelix.app\",\"org.example.absent\"],\"mtu\":1400,\"enableIpv6\":false,\"nodeName\":\"Osaka\"}");
        // org.example.absent does not reach the allowed list, and enableIpv6 false leaves the
        // tunnel with only the IPv4 address and route.
        assertTrue(printed.contains("tun session=Osaka mtu=1400 addresses=[172.19.0.1/30] routes=[0.0.0.0/0] "
                + "allowed=[com.quamelix.app] disallowed=[]"));
        assertEquals("success true", reply("app.wisp/vpn isRunning"));
        // substring(8) skips "success " to leave the descriptor number, which must be positive
        // while the tunnel runs.
        assertTrue(Integer.parseInt(reply("app.wisp/vpn getTunFd").substring(8)) > 0);
        // Its foreground notification is allowed on API 34 only with the type that the manifest declares.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED, main.getPackageManager()
                .getServiceInfo(new ComponentName(main, VoipVpnService.class), 0).getForegroundServiceType());
        // A second start while running needs no new prepare and takes defaults for what it leaves
        // out: mtu 1500 and IPv6, which adds fdfe:dcba:9876::1/126 and ::/0.
        printed = run("app.wisp/vpn start {\"disallowedPackages\":[\"com.quamelix.app\"],\"nodeName\":\"Kobe\"}");
        assertTrue(printed.contains("tun session=Kobe mtu=1500 addresses=[172.19.0.1/30, fdfe:dcba:9876::1/126] "
                + "routes=[0.0.0.0/0, ::/0] allowed=[] disallowed=[com.quamelix.app]"));
        // After stop the service instance is gone and getTunFd falls back to 0.
        assertEquals("success null", reply("app.wisp/vpn stop"));
        assertEquals("success false", reply("app.wisp/vpn isRunning"));
        assertNull(VoipVpnService.instance);
        assertEquals("success 0", reply("app.wisp/vpn getTunFd"));
    }

    @Test
    public void recoveryVerifiesWaitsAndIsForcedByValidation() throws Exception {
        startWithConsent();
        int controller = server("answer");
        // Reset and verify both point at answering servers and the Wi-Fi path is validated, so one
        // second is enough for recovery to verify and keep the tunnel.
        run(resetAndVerify(controller, server("answer")), WIFI + "true}", "@time {\"ms\":1000}");
        assertTrue(recoveryLog().contains("Proxy request verified; TUN preserved"));
        ShadowLog.clear();
        // Nothing listens: two reset retries, 2 s and then 5 s apart, each resetting again, and then it waits.
        int closedPort = server("answer");
        run("@setting {\"mihomo.verify.address\":\"127.0.0.1:" + closedPort + "9\"}",
                WIFI.replace("192.168.1.5", "192.168.1.6") + "false}", "@time {\"ms\":7000}");
        // The retries 2 s and then 5 s apart fill the first 7 s, so recovery has not yet given up.
        assertFalse(recoveryLog().contains("waiting for next path change"));
        run("@time {\"ms\":1000}");
        assertTrue(recoveryLog().contains("Proxy verification unavailable; waiting for next path change"));
        // Four resets: one for the first path, then one for the second path's attempt and one for
        // each of its two retries.
        assertEquals(4, accepted.get(controller).get());
        // The same path, now validated, forces a new attempt.
        run("@setting {\"mihomo.verify.address\":\"127.0.0.1:" + closedPort + "\"}", WIFI.replace("192.168.1.5", "192.168.1.6") + "true}",
                "@time {\"ms\":1000}");
        // Verify now points at the server made earlier, which answers, so the forced attempt
        // verifies and the tunnel stays up.
        assertTrue(recoveryLog().contains("Proxy request verified; TUN preserved"));
        assertEquals("success true", reply("app.wisp/vpn isRunning"));
    }

    @Test
    public void recoveryStopsTheTunnelAfterVerifyRetriesOrAFailure() throws Exception {
        startWithConsent();
        int controller = server("answer");
        // The verify server stays silent, so after 15 s recovery is still retrying the verify and
        // the tunnel still runs.
        run(resetAndVerify(controller, server("silent")), WIFI + "true}", "@time {\"ms\":15000}");
        assertEquals("success true", reply("app.wisp/vpn isRunning"));
        // Two more seconds end the verify retries with failure 1, which stops the tunnel.
        run("@time {\"ms\":2000}");
        assertTrue(recoveryLog().contains("Native recovery failed: 1"));
        // Verify retries only verify: the one reset came with the first attempt.
        assertEquals(1, accepted.get(controller).get());
        assertEquals("success false", reply("app.wisp/vpn isRunning"));
        startWithConsent();
        // Changing the interface to eth0 makes a new path, and a verify server that closes the
        // connection fails it with 3 within a second, again stopping the tunnel.
        run("@setting {\"mihomo.verify.address\":\"127.0.0.1:" + server("close") + "\"}", WIFI.replace("wlan0", "eth0") + "true}",
                "@time {\"ms\":1000}");
        assertTrue(recoveryLog().contains("Native recovery failed: 3"));
        assertEquals("success false", reply("app.wisp/vpn isRunning"));
    }

    @Test
    public void losingAnEarlierNetworkKeepsTheNewerDefault() throws Exception {
        startWithConsent();
        // Network 101 on rmnet0 is announced after 100, and both as default, so 101 is the newer
        // default.
        run("@setting {\"mihomo.verify.address\":\"127.0.0.1:" + server("answer") + "\"}", WIFI + "true}",
                WIFI.replace("\"id\":100", "\"id\":101").replace("wlan0", "rmnet0") + "true}", "@time {\"ms\":1000}");
        ShadowLog.clear();
        // Losing 100, which is no longer the default, leaves the physical network in place.
        run("@network {\"id\":100,\"lost\":true}", "@time {\"ms\":1000}");
        assertFalse(recoveryLog().contains("Physical network unavailable"));
        // Losing 101, the newest default, leaves no physical network.
        run("@network {\"id\":101,\"lost\":true}");
        assertTrue(recoveryLog().contains("Physical network unavailable"));
    }
}
