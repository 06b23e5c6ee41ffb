/*
 * Builds a text-entry form for one outgoing chat line, email, SMS or message to the author, with
 * the owning MailList handling its Send and Back commands. Each constructor records the screen
 * shown before it and then displays the form itself. The mode byte tells MailList.handleSubmit how
 * to send the text.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class ComposeForm extends Form {

    MailList midlet;
    Displayable previous;
    public byte mode;
    public TextField messageField, recipientField;
    public static byte MODE_CHAT = 1,
            MODE_EMAIL = 2,
            MODE_SMS = 3,
            MODE_AUTHOR = 4;
    public String recipient;

    public ComposeForm(MailList midlet, String caption, byte mode) {
        super(caption);
        this.mode = mode;
        this.midlet = midlet;
        // Read before the setScreen call at the end, so previous is the screen this form replaced,
        // and Back returns there.
        previous = this.midlet.getCurrentScreen();
        if (mode == MODE_EMAIL) {
            recipientField = new TextField("", "@mail.ru", 128, TextField.EMAILADDR);
            append(recipientField);
        } else if (mode == MODE_SMS) {
            recipientField = new TextField("", "7", 12, TextField.PHONENUMBER);
            append(recipientField);
        }
        messageField = new TextField("", "", 255, 0);
        addCommand(MailList.sendCommand);
        addCommand(MailList.backCommand);
        setCommandListener(this.midlet);
        append(messageField);
        this.midlet.setScreen(this);
    }

    /**
     * No recipient field is added here: the address is the recipient argument, which handleSubmit
     * uses when recipientField is null.
     */
    public ComposeForm(MailList midlet, String caption, String recipient) {
        super(caption);
        this.recipient = recipient;
        this.midlet = midlet;
        mode = MODE_EMAIL;
        previous = this.midlet.getCurrentScreen();
        messageField = new TextField("", "", 255, 0);
        addCommand(MailList.sendCommand);
        addCommand(MailList.backCommand);
        setCommandListener(this.midlet);
        append(messageField);
        this.midlet.setScreen(this);
    }
}
