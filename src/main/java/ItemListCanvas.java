/*
 * Shows a scrollable list of items with optional icons, a highlight bar and a scrollbar, and runs
 * per-item commands. The constructor reads a Vector holding the items, the command entries, a
 * default type byte, the title, a label and an id, then lays out rows from the screen size and
 * becomes the current display. Up and down keys move selectedIndex and firstVisible through
 * scroll, then refresh redraws everything into the shared back buffer, and paint blits it only
 * while dirty is set.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemListCanvas extends Canvas implements CommandListener, Refreshable {
    MailList mailList;
    short leftPad;
    short topY;
    short rightX;
    short bottomY;
    /**
     * Number of rows drawn at once, cut down to itemCount by setItems and after a removal.
     */
    short visibleCount;
    short firstVisible;
    short selectedIndex;
    short itemCount;
    Vector items;
    Vector itemCommands;
    public Image background;
    public String label;
    public int itemId;
    public Displayable previousScreen;
    public String titleText;
    boolean dirty;
    byte defaultType;
    byte iconMode;
    short columnWidth;
    /**
     * Scrollbar thumb width in pixels, proportional to the visible share of the list.
     */
    short scrollThumb;
    short rowHeight;

    public ItemListCanvas(final MailList mailList, final Vector vector) {
        super();
        this.setFullScreenMode(true);
        this.mailList = mailList;
        this.previousScreen = mailList.getCurrentScreen();
        this.rowHeight = (short)(GlyphFont.glyphHeight + 2);
        this.topY = (short)(mailList.titleImage.getHeight() + 2);
        this.bottomY = (short)(MailList.screenHeight - 4);
        this.leftPad = 4;
        this.rightX = (short)(MailList.screenWidth - 2);
        // Rows fit by height: e.g. topY 20, bottomY 156 and 18-pixel rows give 136 / 20 = 6.
        this.visibleCount = (short)((this.bottomY - this.topY) / (this.rowHeight + 2));
        this.columnWidth = (short)(this.rightX - this.leftPad);
        this.iconMode = 0;
        this.setItems((Vector)vector.elementAt(0));
        if (((Vector)vector.elementAt(1)).size() > 0) {
            this.addItemCommands((Vector)vector.elementAt(1));
        }
        // e.g. 6 visible of 20 items over a 122-pixel column gives 6 * 122 / 20 = 36; the minimum
        // of 1 keeps a thumb for long lists. itemCount must not be zero here.
        this.scrollThumb = (short)(this.visibleCount * this.columnWidth / this.itemCount);
        if (this.scrollThumb <= 0) {
            this.scrollThumb = 1;
        }
        // Elements 2 to 5 are the default type used by buildEntry, the title, a label and an id.
        this.defaultType = (byte)vector.elementAt(2);
        this.titleText = (String)vector.elementAt(3);
        this.label = (String)vector.elementAt(4);
        this.itemId = (int)vector.elementAt(5);
        this.firstVisible = 0;
        this.selectedIndex = 0;
        mailList.display.setCurrent(this);
    }

    public ItemListCanvas(final MailList list, final Vector vector, final boolean b) {
    }

    public void addItemCommands(final Vector vector) {
        this.itemCommands = vector;
        this.addCommand(MailList.backCommand);
        for (int i = 0; i < vector.size(); ++i) {
            // Each entry is a Vector whose element 1 is its label; priorities start at 3 in list
            // order.
            this.addCommand(new Command((String)((Vector)this.itemCommands.elementAt(i)).elementAt(1), Command.SCREEN, i + 3));
        }
        this.setCommandListener(this);
    }

    public void setItems(final Vector items) {
        this.items = items;
        this.itemCount = (short)items.size();
        // The list needs at least one item. A Byte in element 2 of the first item sets icon mode
        // for every row, with 18-pixel rows unless the value is negative.
        if (((Vector)items.elementAt(0)).elementAt(2) instanceof Byte) {
            this.iconMode = (byte)((Vector)items.elementAt(0)).elementAt(2);
            if (this.iconMode > -1) {
                this.rowHeight = 18;
                this.visibleCount = (short)((this.bottomY - this.topY) / (this.rowHeight + 2));
            }
        }
        if (this.itemCount < this.visibleCount) {
            this.visibleCount = this.itemCount;
        }
    }

    protected void paint(final Graphics graphics) {
        // Skips drawing when no refresh has set dirty since the last blit.
        if (this.dirty) {
            graphics.drawImage(MailList.backBuffer, 0, 0, 0);
            this.dirty = false;
        }
    }

    public void drawTitle() {
        this.dirty = false;
        MailList.backGraphics.drawImage(this.mailList.titleImage, 0, 0, 0);
        this.mailList.font.drawText(this.titleText, (short)20, (short)2);
        this.dirty = true;
    }

    private void resetState() {
    }

    private void flushMenu() {
        MailList.drawBackground();
    }

    protected void keyPressed(final int keyCode) {
        final int gameAction = this.getGameAction(keyCode);
        if (gameAction == Canvas.UP) {
            this.scroll((byte)-1);
        }
        else if (gameAction == Canvas.DOWN) {
            this.scroll((byte)1);
        }
        this.refresh();
    }

    /**
     * e.g. 10 items, 6 visible, firstVisible 0: moving from 5 to 6 passes the end of the window,
     * so firstVisible becomes 1, and it stops at itemCount - visibleCount = 4. selectedIndex is
     * then held between 0 and itemCount - 1.
     */
    public void scroll(final byte b) {
        this.selectedIndex += b;
        if (this.selectedIndex >= this.firstVisible + this.visibleCount) {
            this.firstVisible = ((this.firstVisible >= this.itemCount - this.visibleCount) ? ((short)(this.itemCount - this.visibleCount)) : ((short)(this.firstVisible + 1)));
        }
        else if (this.selectedIndex < this.firstVisible) {
            this.firstVisible = ((this.firstVisible <= 0) ? 0 : ((short)(this.firstVisible - 1)));
        }
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        else if (this.selectedIndex >= this.itemCount - 1) {
            this.selectedIndex = (short)(this.itemCount - 1);
        }
    }

    private void drawItems() {
        if (this.items.size() == 0) {
            this.mailList.showAlert((byte)2, MessageTexts.noItemsText);
            return;
        }
        short y = this.topY;
        int textOffset = 0;
        MailList.backGraphics.setColor(10066414);
        if (this.iconMode > -1) {
            textOffset = 20;
        }
        // The highlight sits (selectedIndex - firstVisible) rows below topY; with selectedIndex 3,
        // firstVisible 1, 18-pixel rows and topY 20 its top is 2 * 20 + 20 = 60.
        MailList.backGraphics.fillRect(this.leftPad + textOffset - 2, (this.selectedIndex - this.firstVisible) * (this.rowHeight + 2) + this.topY, this.rightX - this.leftPad, this.rowHeight);
        final short firstVisible = this.firstVisible;
        for (short i = firstVisible; i < this.visibleCount + firstVisible; i++) {
            final Vector vector = (Vector)this.items.elementAt(i);
            if (this.iconMode > -1) {
                final byte icon = (byte)vector.elementAt(2);
                // (byte)255 is -1, so an icon byte of -1 leaves that row without an icon.
                if (icon != (byte)255) {
                    this.mailList.drawIcon(icon, this.leftPad, y);
                }
            }
            // Element 1 of each item is its text; in icon mode 20 pixels are left for the icon.
            this.mailList.font.drawText((String)vector.elementAt(1), (short)(this.leftPad + textOffset), (short)(y + 2));
            y += this.rowHeight + 2;
        }
    }

    public void drawScrollbar() {
        if (this.itemCount > this.visibleCount) {
            MailList.backGraphics.setColor(0);
            MailList.backGraphics.setClip(this.leftPad, this.bottomY, this.columnWidth, this.bottomY + 2);
            MailList.backGraphics.drawLine(this.leftPad, this.bottomY + 2, this.columnWidth, this.bottomY + 2);
            // Scales firstVisible to the column, e.g. 4 * 122 / 20 - 1 = 23.
            final short thumbX = (short)(this.firstVisible * this.columnWidth / this.itemCount - 1);
            MailList.backGraphics.drawRect(thumbX + this.leftPad, this.bottomY + 1, this.scrollThumb, 2);
        }
    }

    public void commandAction(final Command command, final Displayable displayable) {
        // Back goes to the mail list's handler; other commands are matched to itemCommands by
        // their label text.
        if (command == MailList.backCommand) {
            this.mailList.commandAction(command, this);
            return;
        }
        final String label = command.getLabel();
        for (short n = 0; n < this.itemCommands.size(); ++n) {
            final Vector vector = (Vector)this.itemCommands.elementAt(n);
            if (label.compareTo((String)vector.elementAt(1)) == 0) {
                // Element 0 is the code passed to buildEntry and element 2 is the mode; mode 2
                // removes the selected item.
                this.buildEntry((byte)vector.elementAt(0));
                if ((byte)vector.elementAt(2) == 2) {
                    this.items.removeElementAt(this.selectedIndex);
                    this.itemCount = (short)this.items.size();
                    if (this.itemCount < this.visibleCount) {
                        this.visibleCount = this.itemCount;
                    }
                    // Re-clamps the window after a removal: e.g. 7 items, 6 visible, firstVisible
                    // 1 and selected 6 become 6 items, firstVisible 0 and selected 5.
                    if (this.firstVisible > this.itemCount - this.visibleCount) {
                        this.firstVisible = (short)(this.itemCount - this.visibleCount);
                    }
                    if (this.selectedIndex >= this.itemCount) {
                        this.selectedIndex = (short)(this.itemCount - 1);
                    }
                    this.refresh();
                    break;
                }
                break;
            }
        }
    }

    public void buildEntry(final byte b) {
        final Vector vector = (Vector)this.items.elementAt(this.selectedIndex);
        final Vector parent = new Vector();
        parent.addElement(new Byte(b));
        parent.addElement(new Byte(this.defaultType));
        parent.addElement(vector);
    }

    public Vector getSelectedItem() {
        return (Vector)this.items.elementAt(this.selectedIndex);
    }

    /**
     * Sets updatesPaused for the whole redraw and clears dirty, so paint skips a half-drawn
     * buffer; the background goes first because each later step paints over it.
     */
    public void refresh() {
        this.mailList.updatesPaused = true;
        this.dirty = false;
        this.flushMenu();
        this.drawTitle();
        this.drawItems();
        this.drawScrollbar();
        this.mailList.clockUpdater.drawTimeBar();
        this.mailList.updatesPaused = false;
        this.dirty = true;
        this.repaint();
    }
}
