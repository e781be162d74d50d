// The library parts' example (see the README): each part run once on input of its own, one line each.
// Run with -Dtest=LibraryExample; LibraryPartsTest checks the same lines.
package host;

import A0.n_2;

import I.D_2;
import I.G0_2;
import I.l_2;
import I.w0_2;
import I.z_2;

import O.T0_2;
import O.U_2;
import O.i0_2;
import O.n0_2;

import app.camera.CameraConfigProvider;
import app.camera.ProbeCheckHandler;

import h0.h_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Prints through out, so run() writes to System.out while another caller can collect the lines.
 * Identity hashes are stripped from the exception message and from the kind 3 label so the lines
 * stay the same from run to run. The same renderer serves h kind 5 and the frame-settings calls,
 * so the later lines see the state that kind 5 left.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    @Test
    public void run() throws Exception {
        run(System.out::println);
    }

    public static void run(Consumer<String> out) throws Exception {
        CameraConfigProvider camera = new CameraConfigProvider(1);
        out.accept("kind 1: target " + camera.options.i(U.l_2.N).getSimpleName() + ", name " + camera.options.i(U.l_2.M));
        n0_2 named = n0_2.p();
        named.v(U.l_2.M, "shared-stream");
        CameraConfigProvider sharing = new CameraConfigProvider(named, 2);
        out.accept("kind 2: target " + sharing.options.i(U.l_2.N).getSimpleName() + ", name " + sharing.options.i(U.l_2.M)
                + ", capture type " + sharing.b().i(T0_2.F) + ", own options " + (sharing.a() == named));
        n0_2 wrong = n0_2.p();
        wrong.v(U.l_2.N, String.class);
        try {
            new CameraConfigProvider(wrong, 2);
        } catch (IllegalArgumentException e) {
            out.accept("wrong target: " + e.getMessage().replaceAll("@\\w+", ""));
        }
        n0_2 source = n0_2.p();
        source.s(U.l_2.M, U_2.REQUIRED, "copied-name");
        source.s(T0_2.F, U_2.ALWAYS_OVERRIDE, O.V0_2.STREAM_SHARING);
        camera.copyOptions(source);
        out.accept("copy: " + camera.options.i(U.l_2.M) + " at " + camera.options.a(U.l_2.M) + ", "
                + camera.options.i(T0_2.F) + " at " + camera.options.a(T0_2.F));
        out.accept("configs: " + camera.buildCameraXConfig().i(U.l_2.M) + ", " + camera.buildConfig().i(U.l_2.M));

        h_2 started = new h_2();
        out.accept("h kind 1: " + new ProbeCheckHandler(new z_2(Runnable::run), 1, RuntimeEnvironment.getApplication()).h(started)
                + ", completed " + started.future.isDone());
        AtomicReference<h_2> holder = new AtomicReference<>();
        h_2 stored = new h_2();
        Object label = new ProbeCheckHandler(new G0_2(new D_2(false)), 3, holder).h(stored);
        out.accept("h kind 3: " + label.toString().replaceAll("\\(\\d+\\)", "(hash)") + ", stored " + (holder.get() == stored)
                + ", completed " + stored.future.isDone());
        Z.e_2 renderer = new Z.e_2(Runnable::run);
        Y.c_2 processor = new Y.c_2(renderer);
        h_2 glReady = new h_2();
        out.accept("h kind 5: " + new ProbeCheckHandler(processor, new D_2(true)).h(glReady) + ", renderer ready "
                + renderer.a.get() + ", completed " + glReady.future.isDone());
        Z.e_2 secondRenderer = new Z.e_2(Runnable::run);
        h_2 secondReady = new h_2();
        out.accept("h kind 7: " + new ProbeCheckHandler(secondRenderer, new D_2(false)).h(secondReady) + ", renderer ready "
                + secondRenderer.a.get() + ", completed " + secondReady.future.isDone());
        CompletableDeferred<Object> deferred = CompletableDeferredKt.CompletableDeferred(null);
        h_2 jobResult = new h_2();
        Object tag = new ProbeCheckHandler(deferred, 0, "load-job").h(jobResult);
        deferred.complete("job value");
        out.accept("h default: " + tag + ", completer got " + jobResult.future.get());

        List<i0_2> observers = new ArrayList<>();
        w0_2 observer = value -> { };
        new ProbeCheckHandler(observer, 2, (O.h0_2) observers::add).d(value -> { });
        out.accept("d: observer forwarded " + (observers.size() == 1 && observers.get(0) == observer));

        ProbeCheckHandler frames = new ProbeCheckHandler(processor, 4, new G0_2(new D_2(true)));
        frames.applyFrameSettings(new l_2(true));
        String first = renderer.l + "/" + renderer.programSwitches;
        frames.applyFrameSettings(new l_2(true));
        String same = renderer.l + "/" + renderer.programSwitches;
        frames.applyFrameSettings(new l_2(false));
        out.accept("applyFrameSettings: " + first + ", " + same + ", " + renderer.l + "/" + renderer.programSwitches);
        out.accept("StringBuilders.concat: " + com.valdetec.flutter_inappwebview_android.StringBuilders.concat("Wisp", "Mesh"));
    }
}
