/*
 * Logs in, presses the exit command on the menu canvas, then checks that the server logged the
 * closed connection, the clock updater was cleared and the emulator's current MIDlet is no longer
 * this one.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 12: Выход closes the connection and ends the MIDlet. */
public class ExitTest extends Harness {
    @Test
    public void exitClosesTheConnectionAndEndsTheMidlet() throws Exception {
        MailList midlet = startLoggedIn();
        press(awaitScreen(midlet, AboutCanvas.class), MailList.exitCommand);
        awaitServer("closed alice@mail.ru");
        assertNull(midlet.clockUpdater);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
