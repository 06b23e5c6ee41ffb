/*
 * Checks that SocketClient connects to port 2042 and reads one host:port line there, and that
 * connect returns false once the server process is stopped.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

/** Job 15: SocketClient reaches the server's first port, and says false when nothing listens. */
public class SocketClientTest extends Harness {
    @Test
    public void connectReadsTheAddressLineAndFailsWithNoServer() throws Exception {
        startServer();
        SocketClient client = new SocketClient();
        assertTrue(client.connect());
        String line = new BufferedReader(new InputStreamReader(client.input)).readLine();
        assertTrue(line, line.matches("[0-9.]+:[0-9]+"));
        client.disconnect();
        // Stops the shared server early, so the @AfterClass stop later finds a process that has
        // already ended.
        stopServer();
        assertFalse(new SocketClient().connect());
    }
}
