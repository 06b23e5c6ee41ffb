/*
 * Draws a full-screen about page into the shared back buffer and blits it on paint. The
 * constructor unpacks a Vector: element 0 holds the text lines, optional element 1 holds label and
 * icon pairs, and optional element 2 holds encoded image bytes for a logo. refresh pauses the mail
 * list's updates while it redraws the background, the text and the time bar, then repaints; paint
 * copies the back buffer to the screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AboutCanvas extends Canvas implements Refreshable {
	public String[] menuItems;
	public Image logo;
    MailList mailList;
    short leftX;
    short startY;
    public boolean dirty;
	Vector extraItems;

    public AboutCanvas(MailList mailList, Vector vector) {
        this.setFullScreenMode(true);

		Vector aboutItems = (Vector)vector.elementAt(0);
		this.menuItems = new String[aboutItems.size()];
		// Element 0 must be a Vector of Strings, because copyInto fails if any element is not a
		// String.
		aboutItems.copyInto(this.menuItems);

		if (vector.size() > 1) {
			this.extraItems = (Vector)vector.elementAt(1);
		}

        this.mailList = mailList;
        this.addCommand(MailList.exitCommand);
        this.addCommand(MailList.contactAuthorCommand);
        this.addCommand(MailList.contactsCommand);
        this.addCommand(MailList.messageCommand);
        this.addCommand(MailList.smsCommand);
        this.addCommand(MailList.infoCommand);
		this.setCommandListener(this.mailList);
        this.leftX = 8;
        this.startY = 42;
		if (vector.size() > 2) {
			byte[] data = (byte[])vector.elementAt(2);
			this.logo = Image.createImage(data, 0, data.length);
		}
        this.refresh();
    }

	protected void sizeChanged(int w, int h)
    {
        mailList.initCanvas(this);
        // Keeps the clock 36 pixels from the right edge, e.g. x 140 on a 176-pixel-wide screen.
        mailList.clockUpdater.posX = (short)(MailList.screenWidth - 36);
    }

    public void refreshMenu()
    {
        MailList.drawBackground();
    }

    public void refresh() {
        this.mailList.updatesPaused = true;
        this.dirty = false;
        this.refreshMenu();
        this.drawMenu();
        this.mailList.clockUpdater.drawTimeBar();
        this.mailList.updatesPaused = false;
        this.dirty = true;
        this.repaint();
    }

	protected void paint(Graphics g) {
		g.drawImage(MailList.backBuffer, 0, 0, 0);
		this.dirty = false;
	}

	private void drawMenu() {
        short y = this.startY;
		short x;

		if (this.logo != null) {
			x = (short) (MailList.screenWidth >> 1);
			// Centres the logo: on a 176-pixel screen a 100-pixel logo starts at 88 - 50 = 38.
			x -= (this.logo.getWidth() >> 1);
			MailList.backGraphics.drawImage(this.logo, x, 4, 0);
		}

		for (short j = 0; j < this.menuItems.length; j++) {
			this.mailList.font.drawText(this.menuItems[j], this.leftX, y);
			y += GlyphFont.glyphHeight + 2;
		}

		if (this.extraItems != null) {
			for (short j = 0; j < this.extraItems.size(); j += 2) {
				x = this.leftX;
				x = this.mailList.font.drawText((String)this.extraItems.elementAt(j), x, y);
				// drawText returns the x after the label, so the icon sits 4 pixels past the end
				// of the text.
				this.mailList.drawIcon(((Byte)this.extraItems.elementAt(j + 1)).byteValue(), (short) (x + 4), y);
				y += GlyphFont.glyphHeight + 8;
			}
		}

		this.mailList.font.drawText("www.chatclient.example", (short)4, (short) (MailList.screenHeight - 20));
	}
}
