/*
 * Base for the host tests. Before each test, a Host is built that adds every printed line to out,
 * and MainActivity is started. run and reply number command lines with one counter per test, so a
 * reply is found by its "N " prefix. server opens loopback servers with accept loops on daemon
 * threads. The After step closes the servers and every accepted client, which ends those loops
 * through an IOException.
 */
package host;

import com.quamelix.app.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the README's start does and runs command lines through it. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostCase {
    /**
     * Every printed line, including late ones from earlier commands; run clears it first.
     */
    protected final List<String> out = new ArrayList<>();
    /** How many connections each local server (by port) has accepted. */
    protected final Map<Integer, AtomicInteger> accepted = new ConcurrentHashMap<>();
    /**
     * Holds server sockets and accepted clients alike. Silent clients stay open here until the
     * test ends.
     */
    private final List<java.io.Closeable> servers = new ArrayList<>();
    protected Host host;
    protected MainActivity main;
    /**
     * Never reset within a test, so after three commands the next one runs as 4.
     */
    private int line;

    @Before
    public void startApp() throws Exception {
        host = new Host(out::add);
        main = host.start();
    }

    @After
    public void stopServers() throws IOException {
        for (java.io.Closeable server : servers) server.close();
    }

    /** What the lines printed, each line numbered on from the last call. */
    protected List<String> run(String... commands) throws Exception {
        // Cleared per call, but asynchronous output can still arrive afterwards, which is why some
        // tests read out directly.
        out.clear();
        for (String command : commands) host.run(++line, command);
        // Returns a copy, so the next call's clear leaves the returned list intact.
        return new ArrayList<>(out);
    }

    /** The reply printed for the only line run. */
    protected String reply(String command) throws Exception {
        String prefix = (line + 1) + " ";
        for (String printed : run(command)) {
            if (printed.startsWith(prefix)) return printed.substring(prefix.length());
        }
        // No printed line with that number, as when a check is still pending, gives null.
        return null;
    }

    protected String log(String name) throws IOException {
        File file = new File(main.getFilesDir(), name);
        // A missing log reads as empty.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** A local server: "answer" replies to each request, "silent" accepts and says nothing, "close" hangs up. */
    protected int server(String mode) throws IOException {
        // Port 0 lets the system pick a free port. The server listens on loopback only, with a
        // backlog of 50.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        servers.add(socket);
        AtomicInteger count = new AtomicInteger();
        accepted.put(socket.getLocalPort(), count);
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    Socket client = socket.accept();
                    count.incrementAndGet();
                    servers.add(client);
                    if (mode.equals("answer")) {
                        InputStream in = client.getInputStream();
                        // One read of up to 1024 bytes is taken as the whole request.
                        in.read(new byte[1024]);
                        OutputStream reply = client.getOutputStream();
                        // A bare 204 reply with no body.
                        reply.write("HTTP/1.1 204 No Content\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                        client.close();
                    } else if (mode.equals("close")) {
                        client.close();
                    }
                }
            } catch (IOException closed) {
                // The test is over.
            }
        });
        // A daemon thread, so a loop still blocked in accept does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return socket.getLocalPort();
    }

    protected static String node(String id, int port, int timeoutMs) {
        return "app.wisp/node_check test {\"id\":\"" + id + "\",\"request\":\"{\\\"server\\\":\\\"127.0.0.1\\\",\\\"port\\\":"
                + port + ",\\\"timeout\\\":" + timeoutMs + "}\"}";
    }
}
