/*
 * Runs LibraryExample, which prints one line per library part it exercises. The first line is
 * compared by pattern, the rest exactly.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    @Test
    public void exampleShowsEachPartAtWork() throws Exception {
        List<String> lines = new ArrayList<>();
        LibraryExample.run(lines::add);
        // The first line ends in a random 36-character UUID, so only its form is checked.
        assertTrue(lines.get(0), lines.get(0).matches("kind 1: target z_2, name I\\.z_2-[0-9a-f-]{36}"));
        // Order matters: the lines must come in exactly this sequence, ending with
        // StringBuilders.concat giving WispMesh.
        assertEquals(List.of(
                "kind 2: target d_2, name shared-stream, capture type STREAM_SHARING, own options true",
                "wrong target: Invalid target class configuration for app.camera.CameraConfigProvider: class java.lang.String",
                "copy: copied-name at REQUIRED, STREAM_SHARING at ALWAYS_OVERRIDE",
                "configs: copied-name, copied-name",
                "h kind 1: CameraX initInternal, completed true",
                "h kind 3: SurfaceRequest-surface-recreation(hash), stored true, completed false",
                "h kind 5: Init GlRenderer, renderer ready true, completed true",
                "h kind 7: Init GlRenderer, renderer ready true, completed true",
                "h default: load-job, completer got job value",
                "d: observer forwarded true",
                "applyFrameSettings: YUV/1, YUV/1, DEFAULT/2",
                "StringBuilders.concat: WispMesh"), lines.subList(1, lines.size()));
    }
}
