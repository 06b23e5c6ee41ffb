/*
 * Runs the MIDlet. It holds the static commands, the off-screen drawing buffer and the
 * record-store helpers used by the other screens, and it handles commands from each screen that
 * registers it as listener. The constructor builds the splash canvas and sizes the back buffer
 * from it. startApp then shows the splash for two seconds, reads the saved login from the "login"
 * store (record 1 name, 2 password, 3 first-login marker), shows LoginForm and starts the
 * ClockUpdater thread. Login opens a MrimConnection. Text from ComposeForm goes out through
 * ProtocolHandler, and incoming messages reach onMessageReceived, which files them into ChatView
 * windows kept in chatWindows by peer name.
 */
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MailList extends MIDlet implements CommandListener {

    /**
     * The commands are shared by all screens, and commandAction tells them apart by identity, so
     * infoOkCommand, okCommand and registerOkCommand lead to different branches even though they
     * share the label "OK". A lower priority number marks a more important command in MIDP.
     */
    public static Command exitCommand = new Command("Выход",
            Command.SCREEN, 19);
    public static Command infoOkCommand = new Command("OK", Command.SCREEN,
            1);
    public static Command backCommand = new Command("Назад",
            Command.SCREEN, 20);
    public static Command okCommand = new Command("OK", Command.SCREEN, 2);
    public static Command loginCommand = new Command("Войти",
            Command.SCREEN, 3);
    public static Command registerOkCommand = new Command("OK", Command.SCREEN,
            2);
    public static Command registerCommand = new Command("Регистрация",
            Command.SCREEN, 4);
    public static Command selectCommand = new Command("Выбрать", Command.SCREEN,
            3);
    public static Command mailCommand = new Command("Почта",
            Command.SCREEN, 4);
    public static Command subscriptionCommand = new Command("Подписка",
            Command.SCREEN, 7);
    public static Command settingsCommand = new Command("Настройки",
            Command.SCREEN, 11);
    public static Command contactAuthorCommand = new Command("Связь с автором",
            Command.SCREEN, 16);
    public static Command sayCommand = new Command("Сказать", Command.SCREEN,
            1);
    public static Command chatCommand = new Command("Чат", Command.SCREEN, 9);
    public static Command sendCommand = new Command("Отправить",
            Command.SCREEN, 1);
    public static Command messageCommand = new Command("Сообщение", Command.SCREEN,
            3);
    public static Command smsCommand = new Command("SMS", Command.SCREEN, 5);
    public static Command againCommand = new Command("Еще раз", Command.SCREEN, 5);
    public static Command contactsCommand = new Command("Контакты", Command.SCREEN, 2);
    public static Command infoCommand = new Command("Инфо", Command.SCREEN, 10);
    public static Command endChatCommand = new Command("Завершить разговор", Command.SCREEN, 15);
    public Display display = Display.getDisplay(this);



    public GlyphFont font;
    public Image titleImage, iconsImage;
    public short iconsPerRow;
    /**
     * Set once in initCanvas from the splash canvas size. drawBackground and the ClockUpdater
     * constructor read them, so initCanvas must run first, as the constructor ensures.
     */
    public static int screenHeight, screenWidth;
    /**
     * backBuffer is an off-screen image the size of the screen, and backGraphics draws into it.
     * drawBackground and drawIcon paint there, not straight onto the display.
     */
    public static Image backBuffer, background;
    public static Graphics backGraphics;
    ProtocolHandler transport;
    /**
     * Maps a peer name (String) to its ChatView. handleSubmit and onMessageReceived add entries,
     * and closeChat removes them.
     */
    public Hashtable chatWindows = new Hashtable();
    public AboutCanvas mainMenu;
    public FolderInfo account;
    public MrimConnection session;
    public ClockUpdater clockUpdater;
    /**
     * When true, ClockUpdater still recomputes timeText each second but skips the screen refresh.
     */
    public boolean updatesPaused = false;
    /**
     * True when record 3 of "login" is missing. showMainMenu then sends "new" to the author
     * address and writes record 3, so this happens for the first login only.
     */
    private boolean newAccount;
    SplashCanvas startScreen;

    public MailList() {
        transport = new ProtocolHandler(this);
        account = new FolderInfo();
        font = new GlyphFont(this, ServerConfig.FONT_PATH);
        startScreen = new SplashCanvas(this, "/start.png");
        startScreen.mode = 1;
        startScreen.background = 0;
        startScreen.repaint();
        // Comes last because it reads the size of the splash canvas created just above.
        initCanvas(startScreen);
    }

    public void showMainMenu(Vector data) {
        // The new menu is kept in mainMenu, which Back falls back to for screens without their own
        // previous link.
        mainMenu = new AboutCanvas(this, data);
        if (newAccount) {
            transport.sendMessage(session, "author@feedback.example", "new");
            // saveRecord appends when the store holds fewer than 3 records, so this marker gets id
            // 3 only if records 1 and 2 already exist. startApp only checks that record 3 exists,
            // not what it contains.
            saveRecord("login", new byte[]{1}, 3);
        }
    }

    public void startApp() {
        // startApp runs again when the paused MIDlet resumes; its screen and clock are kept then.
        if (clockUpdater != null) {
            return;
        }
        setScreen(startScreen);
        startScreen.refresh();
        // keeps the splash screen visible for two seconds
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() < start + 2000) {
        }
        // loadRecord returns null when the store has fewer records than the id asked for. Record 2
        // is read whenever record 1 exists, because handleLogin writes both together.
        byte[] data = loadRecord("login", 1);
        if (data == null) {
            account.name = "@mail.ru";
            account.password = "";
        } else {
            account.name = new String(data);
            account.password = new String(loadRecord("login", 2));
        }
        data = loadRecord("login", 3);
        if (data != null) {
            newAccount = false;
        } else {
            newAccount = true;
        }
        setScreen(new LoginForm(this, false));
        System.gc();
        loadBackground();
        // Creating the updater starts its thread at once. Its non-null value is also the
        // already-started flag tested at the top of startApp, so it is set last.
        clockUpdater = new ClockUpdater(this);
    }

    /**
     * Background loop that wakes every second. When the current screen is Refreshable it rebuilds
     * timeText and calls refresh unless updatesPaused is set. drawTimeBar draws the last computed
     * text. The loop ends when running is cleared, either by the exit command or by a failed
     * sleep.
     */
    public class ClockUpdater implements Runnable {

        MailList owner;
        boolean running;
        Thread thread;
        public short posX;
        public short topY;
        public short bottomY;
        long timestamp;
        Calendar calendar;
        String timeText;
        int hour, minute, second;
        Displayable currentScreen;

        public ClockUpdater(MailList owner) {
            this.owner = owner;
            hour = 0;
            minute = 0;
            second = 0;
            running = true;
            calendar = Calendar.getInstance();
            timeText = "";
            topY = 2;
            // Fixed once from the static screen size: 36 px from the right edge, and either 2 px
            // from the top or 16 px above the bottom. On a 176x208 screen this gives posX 140 and
            // bottomY 192.
            bottomY = (short) (screenHeight - 16);
            posX = (short) (screenWidth - 36);
            thread = new Thread(this);
            thread.start();
        }

        /**
         * The time is not recomputed here. The text goes near the bottom on the AboutCanvas screen
         * and near the top on every other screen, based on the screen seen in the last loop pass.
         */
        public void drawTimeBar() {
            if (currentScreen instanceof AboutCanvas) {
                owner.font.drawTextWithMode(timeText, posX, bottomY, (byte) 1);
            } else {
                owner.font.drawTextWithMode(timeText, posX, topY, (byte) 1);
            }
        }

        public void run() {
            while (running) {
                // Read again on each pass, so both the refresh and the bar position follow
                // whichever screen is showing.
                currentScreen = owner.getCurrentScreen();
                if (currentScreen instanceof Refreshable) {
                    calendar.setTime(new Date(System.currentTimeMillis()));
                    // The hour is unpadded, while minutes and seconds get a leading zero:
                    // 14:05:09 shows as "14:05:09", 9:05:09 as "9:05:09".
                    hour = calendar.get(Calendar.HOUR_OF_DAY);
                    minute = calendar.get(Calendar.MINUTE);
                    second = calendar.get(Calendar.SECOND);
                    timeText = hour
                            + ":" + (minute < 10 ? "0" + minute : "" + minute)
                            + ":" + (second < 10 ? "0" + second : "" + second);
                    if (!updatesPaused) {
                        ((Refreshable) currentScreen).refresh();
                    }
                }
                try {
                    Thread.sleep(1000L);
                } catch (Exception ex) {
                    running = false;
                    System.out.println("updater error " + ex);
                }
            }
            Thread.yield();
        }
    }

    /**
     * The updater thread is stopped by the running flag that the exit command clears, not here.
     * Clearing clockUpdater only drops the reference, and yield just lets other threads run.
     */
    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        if (clockUpdater != null) {
            Thread.yield();
        }
        clockUpdater = null;
    }

    /**
     * Fills the buffer white, then places the background image flush with the bottom-right corner
     * using a top-left anchor. A 100x80 image on a 176x208 screen lands at (76,128).
     */
    public static void drawBackground() {
        backGraphics.setClip(0, 0, screenWidth, screenHeight);
        backGraphics.setColor(0xffffff);
        backGraphics.fillRect(0, 0, screenWidth, screenHeight);
        backGraphics.drawImage(background, screenWidth - background.getWidth(), screenHeight - background.getHeight(), 0);
    }

    public void initCanvas(Canvas cvs) {
        screenHeight = cvs.getHeight();
        screenWidth = cvs.getWidth();
        backBuffer = Image.createImage(screenWidth, screenHeight);
        backGraphics = backBuffer.getGraphics();
        // An empty array selects the branch that tiles /titlebg.png across the screen width.
        createTitleImage(new byte[0], screenWidth, 12);
        loadIcons("/icons.png");
    }

    public void loadBackground() {
        try {
            background = Image.createImage("/bg.png");
        } catch (Exception ex) {
        }
        drawBackground();
    }

    /**
     * Busy-waits one second on the calling thread without yielding.
     */
    public void delay() {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() < start + 1000) {
        }
    }

    /**
     * The icon strip holds 16x16 cells, and iconsPerRow is the number of cells per row: a 256 px wide
     * image gives 16. If loading fails, iconsPerRow stays 0 and drawIcon draws nothing.
     */
    public void loadIcons(String icons) {
        try {
            iconsImage = Image.createImage(icons);
            iconsPerRow = (short) (iconsImage.getWidth() / 16);
        } catch (Exception ex) {
            System.out.println("load icons error");
        }
    }

    public void pauseApp() {
    }

    public void setScreen(Displayable scr) {
        // Refreshable screens are refreshed right after being set current, so they draw without
        // waiting for the clock tick.
        display.setCurrent(scr);
        if (scr instanceof Refreshable) {
            ((Refreshable) scr).refresh();
        }
    }

    public Displayable getCurrentScreen() {
        return display.getCurrent();
    }

    /**
     * The single listener for every screen. Each branch matches one command by identity, and d is
     * the screen that fired it. Several branches cast d, so a command must only be attached to the
     * screen types its branch expects, such as okCommand on LoginForm or endChatCommand on
     * ChatView.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            // Stops the clock loop and closes the session before the MIDlet reports itself
            // destroyed.
            clockUpdater.running = false;
            if (session != null) {
                session.close();
            }
            destroyApp(false);
            notifyDestroyed();
        } else if (c == loginCommand) {
            LoginForm form = new LoginForm(this, false);
            form.setCommandListener(this);
            display.setCurrent(form);
        } else if (c == registerCommand) {
            LoginForm form = new LoginForm(this, true);
            form.setCommandListener(this);
            display.setCurrent(form);
        } else if (c == okCommand || c == registerOkCommand) {
            handleLogin((LoginForm) d, c == registerOkCommand);
        } else if (c == againCommand) {
            // Opens a new connection with the account already stored and replaces the current
            // session.
            session = new MrimConnection(this);
        } else if (c == infoOkCommand) {
            if (d instanceof InfoScreen) {
                // When an alert sits on top of another InfoScreen, OK skips both. For Form, then
                // alert A, then alert B, pressing OK on B shows Form.
                if (((InfoScreen) d).previousScreen instanceof InfoScreen) {
                    setScreen(((InfoScreen) ((InfoScreen) d).previousScreen).previousScreen);
                } else {
                    setScreen(((InfoScreen) d).previousScreen);
                }
            }
        } else if (c == mailCommand) {
            addTimestamp();
        } else if (c == subscriptionCommand) {
            resetCounter();
        } else if (c == sayCommand) {
            setScreen(new ComposeForm(this, "", ComposeForm.MODE_CHAT));
        } else if (c == sendCommand) {
            handleSubmit(d);
        } else if (c == endChatCommand) {
            closeChat(d);
        } else if (c == chatCommand) {
            showChats();
        } else if (c == backCommand) {
            // Each screen type keeps its own link to the screen it came from. Types not listed
            // here return to mainMenu.
            if (d instanceof MessageForm) {
                setScreen(((MessageForm) d).parentScreen);
            } else if (d instanceof ItemListCanvas) {
                setScreen(((ItemListCanvas) d).previousScreen);
            } else if (d instanceof ChatView) {
                setScreen(((ChatView) d).previous);
            } else if (d instanceof ComposeForm) {
                setScreen(((ComposeForm) d).previous);
            } else if (d instanceof InfoScreen) {
                setScreen(((InfoScreen) d).previousScreen);
            } else {
                setScreen(mainMenu);
            }
        } else if (c == messageCommand) {
            if (d instanceof ChatView) {
                // The ComposeForm constructor shows the form itself.
                new ComposeForm(this, ((ChatView) d).titleText, ((ChatView) d).titleText);
            } else if (d instanceof ItemListCanvas) {
                // Element 0 of the selected item is the contact name. It is used as the
                // chatWindows key, as the form title and as the recipient. An open chat with that
                // contact is reused instead of opening a new form.
                Vector vector = ((ItemListCanvas) d).getSelectedItem();
                if (chatWindows.containsKey(vector.elementAt(0))) {
                    setScreen((ChatView) chatWindows.get(vector.elementAt(0)));
                } else {
                    new ComposeForm(this, (String) vector.elementAt(0), (String) vector.elementAt(0));
                }
            } else {
                // With no chat or contact context, a blank email form with its own recipient field
                // is shown.
                new ComposeForm(this, "", ComposeForm.MODE_EMAIL);
            }
        } else if (c == smsCommand) {
            new ComposeForm(this, "", ComposeForm.MODE_SMS);
        } else if (c == contactsCommand) {
            showContacts();
        } else if (c == contactAuthorCommand) {
            ComposeForm form = new ComposeForm(this, "Сообщение автору:", "author@feedback.example");
            // The mode is changed after the constructor has shown the form, so it looks like an
            // addressed email form. Send then takes the author branch, which goes Back instead of
            // opening a chat window.
            form.mode = ComposeForm.MODE_AUTHOR;
        } else if (c == infoCommand) {
            Vector data = new Vector();
            data.addElement(new Long(0));
            InputStream stream = getClass().getResourceAsStream("/info.txt");
            try {
                // A single read fills at most 827 bytes of this fixed-size buffer. A shorter file
                // leaves the remaining bytes zero.
                byte[] inf = new byte[827];
                stream.read(inf);
                stream.close();
                Vector pages = new Vector();
                data.addElement(inf);
                data.addElement(null);
                data.addElement(pages);
                data.addElement(new Byte((byte) 9));
                data.addElement("Инфо");
                PageView pv = new MessageForm(this, data);
                pv.refresh();
            } catch (Exception e) {
                // This also catches the NullPointerException that follows when getResourceAsStream
                // finds no /info.txt and returns null.
                System.out.println(e);
            }
        }
    }

    private void closeChat(Displayable d) {
        // Hashtable.contains tests values, so the window is found by identity and then removed by
        // its title key. Back to the previous screen happens even when the chat was not
        // registered.
        if (chatWindows.contains(d)) {
            chatWindows.remove(((ChatView) d).titleText);
        }
        setScreen(((ChatView) d).previous);
    }

    public void showContacts() {
        Vector itemsVector = new Vector();
        // The list is built from the contacts of the current session, so session must already
        // exist.
        itemsVector.addElement(session.contacts);
        itemsVector.addElement(new Vector());
        itemsVector.addElement(new Byte((byte) 12));
        itemsVector.addElement("Контакты");
        itemsVector.addElement("");
        itemsVector.addElement(new Integer(0));
        ItemListCanvas list = new ItemListCanvas(this, itemsVector);
        list.addCommand(backCommand);
        list.addCommand(messageCommand);
        list.setCommandListener(this);
        list.refresh();
    }

    private void showChats() {
        Vector itemsVector = new Vector();
        itemsVector.addElement(new Byte((byte) 14));
        itemsVector.addElement(new Vector());
    }

    private void handleSubmit(Displayable d) {
        if (d instanceof ComposeForm) {
            ComposeForm cf = (ComposeForm) d;

            // A chat line is only appended when the form was opened from a ChatView. An empty
            // message just goes Back.
            if (cf.mode == ComposeForm.MODE_CHAT) {
                String message = cf.messageField.getString();
                if (message.length() != 0) {
                    if (cf.previous instanceof ChatView) {
                        ((ChatView) cf.previous).addPage(GlyphFont.toGlyphBytes("" + account.name + ": " + '\r' + message));
                    }
                }
                commandAction(backCommand, d);
            } else if (cf.mode == ComposeForm.MODE_EMAIL) {
                String message = cf.messageField.getString();
                if (message.length() != 0) {
                    String recipient;
                    // Only the MODE_EMAIL form from the first constructor has a recipient field.
                    // The other constructor supplies a fixed recipient.
                    if (cf.recipientField != null) {
                        recipient = cf.recipientField.getString();
                    } else {
                        recipient = cf.recipient;
                    }
                    transport.sendMessage(session, recipient, message);
                    // When the form came from the chat with this same peer, the line is added
                    // there and that chat is shown again. Otherwise a new ChatView is made and
                    // stored under the recipient, replacing any entry already kept for that name.
                    if (cf.previous instanceof ChatView && ((ChatView) cf.previous).titleText.equals(recipient)) {
                        ((ChatView) cf.previous).addPage(GlyphFont.toGlyphBytes("" + account.name + ": " + '\r' + message));
                        ((ChatView) cf.previous).refresh();
                        setScreen(cf.previous);
                    } else {
                        ChatView ca = new ChatView(this, new Vector(), true, recipient);
                        ca.addPage(GlyphFont.toGlyphBytes("" + account.name + ":" + '\r' + message));
                        ca.refresh();
                        chatWindows.put(recipient, ca);
                    }
                }
            } else if (cf.mode == ComposeForm.MODE_SMS) {
                String message = cf.messageField.getString();
                // An empty SMS or author message leaves the form open. Only a sent message goes
                // Back.
                if (message.length() != 0) {
                    transport.sendSms(session, cf.recipientField.getString(), message);
                    commandAction(backCommand, d);
                }
            } else if (cf.mode == ComposeForm.MODE_AUTHOR) {
                String message = cf.messageField.getString();
                if (message.length() != 0) {
                    transport.sendMessage(session, cf.recipient, message);
                    commandAction(backCommand, d);
                }
            }
        }
    }

    private void clearState() {
    }

    public void showAlert(byte ctx, String text) {
        new InfoScreen(this, MessageTexts.infoTitle, text, ctx).refresh();
    }

    private void resetCounter() {
        Vector params = new Vector();
        params.addElement(new Integer(0));
    }

    private void createTitleImage(byte[] img, int width, int height) {
        // Tiles /titlebg.png horizontally. full = width / tileWidth, and the loop draws full+1
        // tiles so a partial last tile is covered. For width 176 and a 50 px tile, full is 3 and
        // tiles land at 0, 50, 100 and 150, with the last clipped at 176.
        if (img.length == 0) {
            try {
                Image bg = Image.createImage("/titlebg.png");
                short bgWidth = (short) bg.getWidth();
                titleImage = Image.createImage(width, bg.getHeight());
                Graphics g = titleImage.getGraphics();
                g.setClip(0, 0, width, bg.getHeight());
                short full = (short) (width / bgWidth);
                for (short i = 0; i <= full; i++) {
                    g.drawImage(bg, i * bgWidth, 0, 0);
                }
            } catch (Exception ex) {
                System.out.println("createTitleImgerror=" + ex);
            }
        } else {
            titleImage = Image.createImage(img, 0, img.length);
        }
    }

    private void addTimestamp() {
        Vector params = new Vector();
        params.addElement(new Long(account.id));
    }

    /**
     * The checks run in order: login, then password, and in register mode the confirmation must
     * match and the email must contain '@'. A failed register check returns with no alert. On
     * success the credentials go into account, a new connection opens, and records 1 and 2 are
     * saved.
     */
    public void handleLogin(LoginForm form, boolean register) {
        Vector params = new Vector();
        if (form.loginField.getString().length() > 0) {
            params.addElement(form.loginField.getString());
            if (form.passwordField.getString().length() > 0) {
                params.addElement(form.passwordField.getString());
                if (register) {
                    if (form.passwordField.getString().length() <= 0
                            || form.passwordField.getString().compareTo(form.confirmField.getString()) != 0) {
                        return;
                    }
                    if (form.emailField.getString().indexOf("@") < 0) {
                        return;
                    }
                    params.addElement(form.emailField.getString());
                }
                account.name = form.loginField.getString();
                account.password = form.passwordField.getString();
                session = new MrimConnection(this);
                saveRecord("login", account.name.getBytes(), 1);
                saveRecord("login", account.password.getBytes(), 2);
            } else {
                showAlert((byte) 1, "Необходимо ввести пароль");
            }
        } else {
            showAlert((byte) 1, "Вы не указали логин. Логин- Ваш индификатор в системе. Совпадает с адресом электронной почты в mail.ru");
        }
    }

    public void refresh() {
    }

    public void drawIcon(byte icn, short xPos, short yPos) {
        if (iconsPerRow == 0) {
            return;
        }
        backGraphics.setClip(xPos, yPos, 16, 16);
        // Icon index maps to column icn % iconsPerRow and row icn / iconsPerRow. With iconsPerRow 16, icon
        // 18 shifts the strip by (-32,-16) inside the 16x16 clip.
        backGraphics.drawImage(iconsImage, xPos - (icn % iconsPerRow) * 16, yPos - (icn / iconsPerRow) * 16, 0);

    }

    public void onMessageReceived(Vector data) {
        Displayable currentScreen = getCurrentScreen();
        String clipText = '\u001a' + (String) data.elementAt(0) + ":"
                + '\u0019' + '\r'
                + (String) data.elementAt(1);
        // The line goes to the sender's chat if it is showing, or to the stored chat, which
        // refreshes only when the current screen is Refreshable. Otherwise a new chat window
        // titled with the sender's name is made and kept in chatWindows.
        if (currentScreen instanceof ChatView && ((ChatView) currentScreen).titleText.equals(data.elementAt(0))) {
            ((ChatView) currentScreen).addPage(clipText.getBytes());
        } else if (chatWindows.containsKey(data.elementAt(0))) {
            ChatView chatView = (ChatView) chatWindows.get(data.elementAt(0));
            chatView.addPage(clipText.getBytes());
            if (currentScreen instanceof Refreshable) {
                chatView.refresh();
            }
        } else {
            Vector vect = new Vector();
            vect.addElement(clipText.getBytes());
            ChatView chatView = new ChatView(this, vect, true, (String) (data.elementAt(0)));
            chatView.setTitle((String) (data.elementAt(0)));
            chatView.refresh();
            chatWindows.put(data.elementAt(0), chatView);
        }
    }

    /**
     * Opens the store, creating it if needed. The record is overwritten when recId is at most the
     * record count and appended otherwise. An appended record takes the next free id, so recId 2
     * on an empty store is stored as id 1. Errors are only printed.
     */
    public void saveRecord(String recStore, byte[] data, int recId) {
        try {
            RecordStore recStoreObject = RecordStore.openRecordStore(recStore, true);
            if (recStoreObject.getNumRecords() >= recId) {
                recStoreObject.setRecord(recId, data, 0, data.length);
            } else {
                recStoreObject.addRecord(data, 0, data.length);
            }
            recStoreObject.closeRecordStore();
        } catch (RecordStoreException ex) {
            System.out.println("save error " + ex);
        }
    }

    /**
     * Returns null when the store has fewer records than recId or when RMS throws. A missing store
     * is created empty.
     */
    public byte[] loadRecord(String recStore, int recId) {
        try {
            RecordStore recStoreObject = RecordStore.openRecordStore(recStore, true);
            if (recStoreObject.getNumRecords() < recId) {
                recStoreObject.closeRecordStore();
                return null;
            }
            byte[] rv = recStoreObject.getRecord(recId);
            recStoreObject.closeRecordStore();
            return rv;
        } catch (RecordStoreException ex) {
            return null;
        }
    }
}
