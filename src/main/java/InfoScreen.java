/*
 * Shows a titled page of text on a light blue background and keeps the screen that was current
 * before it, for returning to.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class InfoScreen extends PageView {
    public Displayable previousScreen;
    Image icon;

    public InfoScreen(MailList mailList, String title, String text, byte showIcon) {
        super(mailList, GlyphFont.toGlyphBytes(text));
        previousScreen = mailList.getCurrentScreen();
        // Skips one earlier info screen, so stacked info screens share the screen beneath them as
        // their return target.
        if (previousScreen instanceof InfoScreen) {
            System.out.println("prev=" + previousScreen);
            previousScreen = ((InfoScreen) previousScreen).previousScreen;
        }
        // Room for 50 line offsets must exist before layoutText fills them.
        lineOffsets = new short[50];
        titleText = title;
        layoutText();

        // Types 1 and 2 get the OK command and route it to the mail list; any other value gets
        // only the back command.
        if (showIcon == 2 || showIcon == 1) {
            addCommand(MailList.infoOkCommand);
            setCommandListener(mailList);
        } else {
            addCommand(MailList.backCommand);
        }

        mailList.setScreen(this);
    }

    protected void sizeChanged(int w, int h)
    {
        mailList.initCanvas(this);
        mailList.clockUpdater.posX = (short)(MailList.screenWidth - 36);
    }

    public void clearBackground()
    {
        MailList.backGraphics.setClip(0, 0, MailList.screenWidth, MailList.screenHeight);
        MailList.backGraphics.setColor(0xccccff);
        MailList.backGraphics.fillRect(0, 0, MailList.screenWidth, MailList.screenHeight);
    }

    
    public void refresh()
    {
        dirty = false;
        clearBackground();
        drawTitle();
        drawPage();
        dirty = true;
        repaint();
    }
}
