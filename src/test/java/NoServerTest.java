/*
 * Without a server, login shows the attention screen. Назад returns to the same form, and Еще раз,
 * pressed after the server has been started, retries and reaches the menu.
 */
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: no server gives the error screens; Назад leaves, Еще раз retries. */
public class NoServerTest extends Harness {
    @Test
    public void errorScreenBackAndAgain() throws Exception {
        MailList midlet = startMidlet();
        LoginForm form = awaitScreen(midlet, LoginForm.class);
        submitLogin(midlet, "alice@mail.ru", "alice123");
        InfoScreen error = awaitInfoScreen(midlet, MessageTexts.attentionTitle);
        press(error, MailList.backCommand);
        assertSame(form, awaitScreen(midlet, LoginForm.class));

        submitLogin(midlet, "alice@mail.ru", "alice123");
        error = awaitInfoScreen(midlet, MessageTexts.attentionTitle);
        // The server starts only after the second error, so the retry has to connect anew.
        startServer();
        press(error, MailList.againCommand);
        assertTrue(awaitScreen(midlet, AboutCanvas.class).menuItems[0].startsWith("Новых писем"));
    }
}
