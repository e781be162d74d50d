/*
 * Runs node checks through the host against local servers and covers each way a check ends: a
 * native result, refusal, cancel, the app's 25 s timeout, the service watchdog, and a failed bind.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import com.quamelix.app.NodeProbeService;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class NodeCheckTest extends HostCase {
    @Test
    public void checkAnswersWithTheNativeResult() throws Exception {
        // A live server gives a delay in ms. Nothing listens on port 1, so the native error
        // arrives as a successful reply carrying error JSON.
        assertTrue(reply(node("up", server("answer"), 3000)).matches("success \"\\{\\\\\"delay\\\\\":\\d+}\""));
        assertEquals("success \"{\\\"error\\\":\\\"Connection refused\\\"}\"", reply(node("down", 1, 3000)));
    }

    @Test
    public void oneCheckAtATimeAndOnlyWellFormedOnes() throws Exception {
        int silent = server("silent");
        // A silent server keeps the check pending, so its command prints nothing yet.
        assertEquals(List.of(), run(node("slow", silent, 20000)));
        // Only one check runs at a time, so a second id is refused while slow is pending.
        assertTrue(reply(node("other", silent, 20000)).startsWith("error CHECK_UNAVAILABLE "));
        assertEquals("success null", reply("app.wisp/node_check cancel \"unknown\""));
        // The cancel answers as command 4, and slow, command 1, then gets the cancelled result.
        assertEquals(List.of("4 success null", "1 success \"{\\\"error\\\":\\\"cancelled\\\"}\""), run("app.wisp/node_check cancel \"slow\""));
        // An empty id is refused, and so is a 65537-character request.
        assertTrue(reply(node("", silent, 20000)).startsWith("error CHECK_UNAVAILABLE "));
        String huge = "x".repeat(65537);
        assertTrue(reply("app.wisp/node_check test {\"id\":\"big\",\"request\":\"" + huge + "\"}").startsWith("error CHECK_UNAVAILABLE "));
    }

    @Test
    public void silentNodeTimesOutAfterTwentyFiveSeconds() throws Exception {
        // 24900 ms pass without an answer. The next 100 ms reach 25000, and the timeout fails
        // command 1.
        run(node("slow", server("silent"), 20000), "@time {\"ms\":24900}");
        assertEquals(List.of("2 24900 ms passed"), out);
        assertEquals("1 error CHECK_TIMEOUT Node check process stopped null", run("@time {\"ms\":100}").get(0));
    }

    @Test
    public void watchdogEndsAHungProbeAndThePendingCheckSeesTheExit() throws Exception {
        int silent = server("silent");
        // hung starts at time 0 and is cancelled at 10000 ms. 21000 more ms bring the clock to
        // 31000, past the 30000 ms watchdog, and queued, command 4, sees the service exit.
        run(node("hung", silent, 20000), "@time {\"ms\":10000}", "app.wisp/node_check cancel \"hung\"",
                node("queued", server("answer"), 3000), "@time {\"ms\":21000}");
        assertTrue(out.contains("4 error CHECK_SERVICE_EXITED Node check process stopped null"));
        assertTrue(log("probe-exits.log").contains(" probe_service_destroyed "));
        assertTrue(log("app-exits.log").contains(" probe_process_exited "));
    }

    @Test
    public void failedBindAnswersCheckBindFailed() throws Exception {
        // The bind to NodeProbeService is made to fail.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), NodeProbeService.class));
        assertTrue(reply(node("x", 1, 3000)).startsWith("error CHECK_BIND_FAILED "));
    }
}
