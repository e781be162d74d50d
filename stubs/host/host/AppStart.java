// The start: runs the app under Robolectric and feeds it the commands file that -Dcommands names
// (see the README). Not a test: surefire runs it only when -Dtest=AppStart asks for it.
package host;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        Host host = new Host(System.out::println);
        host.start();
        host.runFile(Paths.get(System.getProperty("commands")));
    }
}
