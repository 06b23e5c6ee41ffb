/*
 * Switches between the login and registration forms, each switch producing a new LoginForm object.
 * It then checks that mismatched passwords keep the form and open no session, and finally
 * registers with matching passwords and expects the server to accept the login.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 4: the registration form from the login form; its checks, then the login. */
public class RegistrationTest extends Harness {
    @Test
    public void registerChecksThenLogsIn() throws Exception {
        startServer();
        MailList midlet = startMidlet();
        LoginForm plain = awaitScreen(midlet, LoginForm.class);
        assertNull(plain.confirmField);
        press(plain, MailList.registerCommand);
        // awaitOther with the old form is needed because the registration form has the same class.
        LoginForm registration = awaitOther(midlet, LoginForm.class, plain);
        assertNotNull(registration.emailField);
        press(registration, MailList.loginCommand);
        LoginForm again = awaitOther(midlet, LoginForm.class, registration);
        assertNull(again.confirmField);
        press(again, MailList.registerCommand);
        LoginForm form = awaitOther(midlet, LoginForm.class, again);

        form.loginField.setString("alice@mail.ru");
        form.passwordField.setString("alice123");
        form.confirmField.setString("alice124");
        form.emailField.setString("alice@example.org");
        press(form, MailList.registerOkCommand);
        Thread.sleep(1000);
        // With the passwords not matching, the same form is still current a second later and no
        // session exists.
        assertSame(form, midlet.getCurrentScreen());
        assertNull(midlet.session);

        form.confirmField.setString("alice123");
        press(form, MailList.registerOkCommand);
        awaitScreen(midlet, AboutCanvas.class);
        awaitServer("login ok alice@mail.ru");
    }
}
