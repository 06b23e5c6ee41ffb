/*
 * One long scenario with alice in the MIDlet and bob as a Peer. It covers the contact list's
 * contents and keyboard scrolling, sending through the compose form, receiving into a ChatView,
 * paging a long chat, ending a chat and reopening one, and reading over a link that delivers one
 * byte per read. The helpers read state straight from the widgets: text joins a chat's stored
 * pages, and selectionRows counts highlighted pixels in the shared back buffer.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Jobs 5 to 8: contacts, sending, receiving and the chat view, with bob as the second user. */
public class MessagingTest extends Harness {
    static String text(ChatView chat) {
        StringBuilder all = new StringBuilder();
        // Pages are keyed by Short values from 0 to pageCount-1 and hold raw bytes; decoding and
        // joining them in key order gives the whole chat.
        for (short i = 0; i < chat.pageCount; i++) {
            all.append(new String((byte[]) chat.pages.get(new Short(i))));
        }
        return all.toString();
    }

    /** Rows of the list's selection colour in one column of the back buffer, above its bottom edge. */
    static int selectionRows(ItemListCanvas list) {
        int[] column = new int[list.bottomY];
        // Reads one pixel column at x = 30, from row 0 down to bottomY (excluded), so any
        // selection drawn at or below bottomY is not counted.
        MailList.backBuffer.getRGB(column, 0, 1, 30, 0, 1, list.bottomY);
        int rows = 0;
        for (int pixel : column) {
            // Alpha is masked off before the pixel is compared with the selection colour value.
            if ((pixel & 0xffffff) == 10066414) {
                rows++;
            }
        }
        return rows;
    }

    @Test
    public void contactsMessagesAndChats() throws Exception {
        MailList midlet = startLoggedIn();
        Peer bob = new Peer("bob@mail.ru", "bob123");
        AboutCanvas menu = awaitScreen(midlet, AboutCanvas.class);

        press(menu, MailList.contactsCommand);
        ItemListCanvas contacts = awaitScreen(midlet, ItemListCanvas.class);
        String[] names = {"Боб", "Carol", "Dave"};
        byte[] icons = {6, 5, 7};
        // The list has 12 rows; for the first three, each contact Vector holds the name at index 1
        // and the icon byte at index 2.
        assertEquals(12, contacts.items.size());
        for (int i = 0; i < names.length; i++) {
            Vector contact = (Vector) contacts.items.elementAt(i);
            assertEquals(names[i], contact.elementAt(1));
            assertEquals(icons[i], ((Byte) contact.elementAt(2)).byteValue());
        }
        ItemListCanvas list = contacts;
        for (int i = 1; i < list.items.size(); i++) {
            list.keyPressed(list.getKeyCode(Canvas.DOWN));
            // After each step down, the highlighted rows must add up to exactly one row height, so
            // the selected row must be drawn whole above bottomY and the list has to scroll before
            // the selection would leave the visible area.
            await(() -> selectionRows(list) == list.rowHeight, "the whole selected row above the list's bottom edge");
        }
        // 11 steps down from 0 land on the last of the 12 items.
        assertEquals(11, list.selectedIndex);
        for (int i = 1; i < list.items.size(); i++) {
            list.keyPressed(list.getKeyCode(Canvas.UP));
        }
        // After going back to the top, one step down selects index 1, the Carol entry, whose
        // address the compose form then receives.
        contacts.keyPressed(contacts.getKeyCode(Canvas.DOWN));
        assertEquals(1, contacts.selectedIndex);
        press(contacts, MailList.messageCommand);
        assertEquals("carol@mail.ru", awaitScreen(midlet, ComposeForm.class).recipient);

        press(awaitScreen(midlet, ComposeForm.class), MailList.backCommand);
        press(awaitScreen(midlet, ItemListCanvas.class), MailList.backCommand);
        press(awaitScreen(midlet, AboutCanvas.class), MailList.messageCommand);
        ComposeForm form = awaitScreen(midlet, ComposeForm.class);
        form.recipientField.setString("bob@mail.ru");
        // An empty send is dropped: the form stays, and bob's first message is the second text.
        send(form, "");
        send(form, "Привет, Боб");
        assertArrayEquals(new String[]{"alice@mail.ru", "Привет, Боб"}, bob.readMessage());
        // Sending opens a ChatView for the recipient, kept in chatWindows under that address.
        ChatView chat = awaitScreen(midlet, ChatView.class);
        assertSame(chat, midlet.chatWindows.get("bob@mail.ru"));
        assertTrue(text(chat).endsWith("Привет, Боб"));

        bob.sendMessage("alice@mail.ru", "Здравствуй, Алиса");
        await(() -> text(chat).endsWith("Здравствуй, Алиса"), "the message in the chat");
        // The MIDlet sends a receipt for bob's message, and the server logs it.
        awaitServer("receipt alice@mail.ru <- bob@mail.ru");

        press(chat, MailList.messageCommand);
        send(awaitScreen(midlet, ComposeForm.class), "Как дела?");
        assertArrayEquals(new String[]{"alice@mail.ru", "Как дела?"}, bob.readMessage());
        // A reply from the chat returns to the same ChatView, not a new one.
        assertSame(chat, awaitScreen(midlet, ChatView.class));
        assertTrue(text(chat).endsWith("Как дела?"));

        StringBuilder longText = new StringBuilder();
        // 80 repetitions, enough to need more pages than fit on the screen.
        for (int i = 0; i < 80; i++) {
            longText.append("строка ");
        }
        bob.sendMessage("alice@mail.ru", longText.toString());
        // More than pageSize + 1 pages leaves room to scroll up by one.
        await(() -> chat.pageCount > chat.pageSize + 1, "a chat longer than the screen");
        short newest = chat.firstPage;
        // A new message scrolls to the end, so firstPage = pageCount - pageSize; with 10 pages and
        // 4 shown it is 6, UP gives 5 and DOWN gives 6 again.
        assertEquals(chat.pageCount - chat.pageSize, newest);
        chat.keyPressed(chat.getKeyCode(Canvas.UP));
        assertEquals(newest - 1, chat.firstPage);
        chat.keyPressed(chat.getKeyCode(Canvas.DOWN));
        assertEquals(newest, chat.firstPage);

        press(chat, MailList.contactsCommand);
        contacts = awaitScreen(midlet, ItemListCanvas.class);
        press(contacts, MailList.messageCommand);
        // The message command on the contact list reopens the existing ChatView rather than
        // creating another.
        assertSame(chat, awaitScreen(midlet, ChatView.class));
        press(chat, MailList.endChatCommand);
        // Ending the chat returns to the screen it was opened from and removes it from
        // chatWindows.
        assertSame(chat.previous, awaitOther(midlet, chat.previous.getClass(), chat));
        assertFalse(midlet.chatWindows.containsKey("bob@mail.ru"));
        bob.sendMessage("alice@mail.ru", "Ты тут?");
        // A message that arrives after the chat ended opens a new ChatView.
        ChatView next = awaitOther(midlet, ChatView.class, chat);
        assertTrue(text(next).endsWith("Ты тут?"));
        press(next, MailList.backCommand);
        assertSame(next.previous, awaitOther(midlet, next.previous.getClass(), next));

        // Over a slow link the packets come a byte at a time.
        midlet.session.input = new DataInputStream(new FilterInputStream(midlet.session.input) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        });
        bob.sendMessage("alice@mail.ru", "Медленно");
        await(() -> text(next).endsWith("Медленно"), "the message over a slow link");
        bob.close();
    }
}
