/*
 * Walks through the login form: its prefilled suffix, the alerts for an empty login or password, a
 * refused password, a good login that shows the unread count, a pause and resume, and a second
 * MailList that shows the last login.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1 and 2: the start with the login form, the alerts, a wrong password and a good login. */
public class LoginTest extends Harness {
    @Test
    public void startLoginAlertsAndWrongPassword() throws Exception {
        startServer();
        MailList midlet = startMidlet();
        LoginForm form = awaitScreen(midlet, LoginForm.class);
        assertEquals("@mail.ru", form.loginField.getString());

        // Each empty field gives an InfoScreen whose OK command returns to the very same form
        // object.
        submitLogin(midlet, "", "x");
        InfoScreen alert = awaitScreen(midlet, InfoScreen.class);
        press(alert, MailList.infoOkCommand);
        assertSame(form, awaitScreen(midlet, LoginForm.class));
        submitLogin(midlet, "alice@mail.ru", "");
        alert = awaitScreen(midlet, InfoScreen.class);
        press(alert, MailList.infoOkCommand);
        assertSame(form, awaitScreen(midlet, LoginForm.class));

        submitLogin(midlet, "alice@mail.ru", "wrong");
        // Waits for the server log first, which shows the refusal came from the server and not
        // from a check in the form.
        awaitServer("login refused alice@mail.ru");
        InfoScreen error = awaitInfoScreen(midlet, "Ошибка");
        press(error, MailList.infoOkCommand);
        assertSame(form, awaitScreen(midlet, LoginForm.class));

        submitLogin(midlet, "alice@mail.ru", "alice123");
        AboutCanvas menu = awaitScreen(midlet, AboutCanvas.class);
        // The 3 is the unread count the server sent at login.
        assertEquals("Новых писем:3", menu.menuItems[0]);
        awaitServer("ping alice@mail.ru");
        awaitServer("alice@mail.ru -> author@feedback.example: new");

        // The phone pauses the MIDlet (a call, say) and resumes it: the menu and the clock stay.
        MailList.ClockUpdater clock = midlet.clockUpdater;
        // Pauses and resumes through the emulator's MIDlet access, the same calls the phone makes
        // for an interruption.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertSame(menu, midlet.getCurrentScreen());
        assertSame(clock, midlet.clockUpdater);

        // A new MIDlet that is not started through the emulator still shows the last successful
        // login, so the login outlives the first instance.
        MailList next = new MailList();
        next.startApp();
        assertEquals("alice@mail.ru", awaitScreen(next, LoginForm.class).loginField.getString());
    }
}
