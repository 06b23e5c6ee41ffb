/*
 * Shares one logged-in MIDlet across every test in the class, started once in @BeforeClass, so
 * each test begins by waiting for the menu canvas and must leave it reachable. It covers sending
 * an SMS, the note to the author, the Инфо text from info.txt, the clock's hour, and the back
 * buffer and clock position after a size change. JUnit does not fix the order of these tests, so
 * none may depend on state from another beyond the menu being reachable.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 9, 10, 11, 13 and 14: SMS, the note to the author, Инфо, the clock and a size change. */
public class MenuTest extends Harness {
    static MailList midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = startLoggedIn();
    }

    @Test
    public void smsGoesToTheServerAndAnEmptyOneKeepsTheForm() throws Exception {
        press(awaitScreen(midlet, AboutCanvas.class), MailList.smsCommand);
        ComposeForm form = awaitScreen(midlet, ComposeForm.class);
        form.recipientField.setString("79161234567");
        // An empty message is not sent: half a second later the same form is still current.
        send(form, "");
        Thread.sleep(500);
        assertSame(form, midlet.getCurrentScreen());
        send(form, "Позвони мне");
        awaitScreen(midlet, AboutCanvas.class);
        int line = awaitServer("sms alice@mail.ru");
        // Comparing the full line checks that the recipient and the text, Cyrillic included,
        // arrived intact.
        assertEquals("sms alice@mail.ru -> 79161234567: Позвони мне", serverLines.get(line));
    }

    @Test
    public void noteToTheAuthor() throws Exception {
        press(awaitScreen(midlet, AboutCanvas.class), MailList.contactAuthorCommand);
        send(awaitScreen(midlet, ComposeForm.class), "Спасибо");
        awaitScreen(midlet, AboutCanvas.class);
        awaitServer("alice@mail.ru -> author@feedback.example: Спасибо");
    }

    @Test
    public void infoShowsInfoTxt() throws Exception {
        AboutCanvas menu = awaitScreen(midlet, AboutCanvas.class);
        press(menu, MailList.infoCommand);
        MessageForm info = awaitScreen(midlet, MessageForm.class);
        InputStream in = getClass().getResourceAsStream("/info.txt");
        // The resource is read in one call sized by available(), and only a prefix of the screen
        // text is compared with it.
        byte[] expected = new byte[in.available()];
        in.read(expected);
        assertTrue(new String(info.text).startsWith(new String(expected)));
        press(info, MailList.backCommand);
        assertSame(menu, awaitScreen(midlet, AboutCanvas.class));
    }

    @Test
    public void clockShowsTheHourOfTheDay() throws Exception {
        int before = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String first = midlet.clockUpdater.timeText;
        // != compares references, so the clock counts as having ticked as soon as timeText is a
        // new String object, even if its text is equal.
        String time = await(() -> midlet.clockUpdater.timeText != first ? midlet.clockUpdater.timeText : null, "the clock to tick");
        int after = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String hour = time.substring(0, time.indexOf(':'));
        // Accepts the hour read before or after the wait, so a tick across the hour still passes;
        // with 9 before and 10 after, "9" and "10" both pass. This also requires the hour to have
        // no leading zero.
        assertTrue(time, hour.equals("" + before) || hour.equals("" + after));
    }

    @Test
    public void sizeChangeRebuildsTheBufferAndMovesTheClock() throws Exception {
        AboutCanvas menu = awaitScreen(midlet, AboutCanvas.class);
        // Three kinds of canvas (the start screen, a new InfoScreen and the menu) must each handle
        // the size change.
        for (Canvas canvas : new Canvas[]{midlet.startScreen, new InfoScreen(midlet, "Инфо", "Текст", (byte) 1), menu}) {
            midlet.setScreen(canvas);
            await(() -> midlet.getCurrentScreen() == canvas, "the canvas on the screen");
            Image old = MailList.backBuffer;
            // posX is reset so that the assertion proves sizeChanged recomputed it.
            midlet.clockUpdater.posX = 0;
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().sizeChanged();
            assertNotSame(old, MailList.backBuffer);
            // The clock is placed 36 pixels from the right edge of the new width; a width of 240
            // gives a posX of 204.
            assertEquals(MailList.screenWidth - 36, midlet.clockUpdater.posX);
        }
    }
}
