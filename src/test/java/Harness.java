/*
 * Shared helpers that start the message server as a separate JVM and record its output, launch the
 * MIDlet headlessly through MicroEmulator, drive screens by calling their command listeners, and
 * act as a second client over raw sockets. Every wait goes through await, which polls a condition
 * every 100 ms for up to 20 seconds and fails the test otherwise. A reader thread fills
 * serverLines and awaitServer scans it, so tests make assertions on what the server printed.
 * startLoggedIn runs startServer, startMidlet and submitLogin in that order, and returns only
 * after the contact list has arrived. The server process is static and is destroyed after each
 * test class.
 */
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.AfterClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The tests' helpers: the server stand-in as a child process, the MIDlet started the way
 * MicroEmulator starts it, and a second user that speaks the protocol with the project's Packet.
 */
public class Harness {
    static Process server;
    /**
     * Synchronized because the reader thread appends while test threads scan it; lines accumulate
     * for the life of the JVM.
     */
    static final List<String> serverLines = Collections.synchronizedList(new ArrayList<String>());

    static void startServer() throws Exception {
        // Runs the server source file directly with the current JVM's java launcher and forces
        // UTF-8, so the Cyrillic text in its log lines reaches the test intact; stderr is merged
        // into stdout so exceptions are recorded too.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "stubs/MessageServer.java")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        // Echoes each line to the test output and records it; the thread ends silently when the
        // stream closes or fails, for example after stopServer destroys the process.
        new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    System.out.println("stand-in: " + line);
                    serverLines.add(line);
                }
            } catch (IOException e) {
            }
        }).start();
        // Blocks until the server prints its startup line, so both ports are bound before any
        // client connects.
        awaitServer("listening");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // Waiting for the process to end frees its ports before the next class starts a new
            // server on 2042.
            server.waitFor();
        }
    }

    /** Waits for the first line that the stand-in printed holding text, and gives its index. */
    static int awaitServer(String text) throws Exception {
        // Rescans the whole list on every poll, so it returns the earliest matching line, even one
        // printed before the call; callers use the index to read the full line from serverLines.
        return await(() -> {
            synchronized (serverLines) {
                for (int i = 0; i < serverLines.size(); i++) {
                    if (serverLines.get(i).contains(text)) {
                        return i;
                    }
                }
            }
            // null makes await keep polling.
            return null;
        }, "the stand-in to print " + text);
    }

    static <T> T await(Callable<T> condition, String what) throws Exception {
        // The 100 ms sleep runs between attempts as the loop's update step, until 20 s have
        // passed.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            T value = condition.call();
            // A result counts as done when it is non-null and not Boolean.FALSE, so one helper
            // serves both boolean conditions and lookups that return the found object; for
            // example, an Integer index of 0 ends the wait with 0.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        fail("waited in vain for " + what);
        // fail always throws; this return only satisfies the method's declared type.
        return null;
    }

    static MailList startMidlet() throws Exception {
        // Loads MailList through the system class loader, so the object below can be cast to the
        // test's MailList and its static fields are the ones the tests read.
        Headless.main(new String[]{"--appclassloader", "system", "MailList"});
        MailList midlet = (MailList) MIDletBridge.getCurrentMIDlet();
        awaitScreen(midlet, LoginForm.class);
        return midlet;
    }

    static <T extends Displayable> T awaitScreen(MailList midlet, Class<T> type) throws Exception {
        // null for old means any screen of this type counts, including the one already shown.
        return awaitOther(midlet, type, null);
    }

    /** Waits for a screen of the given type other than old to be the current one. */
    static <T extends Displayable> T awaitOther(MailList midlet, Class<T> type, Displayable old) throws Exception {
        return await(() -> {
            Displayable current = midlet.getCurrentScreen();
            // current != old compares identity, so a new screen of the same class as old is still
            // accepted.
            return type.isInstance(current) && current != old ? type.cast(current) : null;
        }, "a new " + type.getName() + " on the screen");
    }

    static InfoScreen awaitInfoScreen(MailList midlet, String title) throws Exception {
        return await(() -> {
            Displayable current = midlet.getCurrentScreen();
            // Matches on the title text, because several InfoScreens can appear one after another.
            return current instanceof InfoScreen && title.equals(((InfoScreen) current).titleText) ? (InfoScreen) current : null;
        }, "the screen " + title);
    }

    /** Presses a command as the phone does: the screen must offer it, and its listener gets it. */
    static void press(Displayable screen, Command command) throws Exception {
        // The command list and listener are read through reflection on Displayable's declared
        // methods, which are made accessible below.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        // Fails if the screen does not offer the command at this moment, so a missing addCommand
        // is caught rather than the listener being called regardless; commandAction then runs
        // synchronously on the test thread.
        assertTrue(command.getLabel() + " on " + screen, ((Vector) commands.invoke(screen)).contains(command));
        ((CommandListener) listener.invoke(screen)).commandAction(command, screen);
    }

    /** Fills the login form on the screen and presses OK, as the user does. */
    static void submitLogin(MailList midlet, String login, String password) throws Exception {
        LoginForm form = awaitScreen(midlet, LoginForm.class);
        // Sets the field contents directly instead of sending key presses.
        form.loginField.setString(login);
        form.passwordField.setString(password);
        press(form, MailList.okCommand);
    }

    static MailList startLoggedIn() throws Exception {
        startServer();
        MailList midlet = startMidlet();
        submitLogin(midlet, "alice@mail.ru", "alice123");
        awaitScreen(midlet, AboutCanvas.class);
        // The Boolean result suits await; the contacts arrive after the menu, so tests that need
        // them can rely on this wait.
        await(() -> !midlet.session.contacts.isEmpty(), "the contact list");
        return midlet;
    }

    static void send(ComposeForm form, String text) throws Exception {
        form.messageField.setString(text);
        press(form, MailList.sendCommand);
    }

    /** A second user: logs in to the stand-in and sends and reads packets built with Packet. */
    static class Peer {
        Socket socket;
        DataInputStream in;
        OutputStream out;
        /**
         * Used only to parse incoming packets through readPacket; it is constructed with null.
         */
        ProtocolHandler reader = new ProtocolHandler(null);

        Peer(String login, String password) throws Exception {
            // Asks port 2042 for the main server's address, a single host:port line, and then
            // closes that socket.
            Socket redirector = new Socket(InetAddress.getLoopbackAddress(), 2042);
            String address = new BufferedReader(new InputStreamReader(redirector.getInputStream())).readLine();
            redirector.close();
            String[] hostAndPort = address.split(":");
            socket = new Socket(hostAndPort[0], Integer.parseInt(hostAndPort[1]));
            // A 20 s read timeout turns a missing reply into an exception instead of a hung test.
            socket.setSoTimeout(20000);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            // Handshake order: hello, wait for its acknowledgement, then the login packet; read
            // skips any other packets that come in between.
            send(packet(Packet.CMD_HELLO));
            read(Packet.CMD_HELLO_ACK);
            Packet info = packet(Packet.CMD_LOGIN);
            info.addString(login);
            info.addString(password);
            // Sends login, password, an int 1 and the version string; the server reads only the
            // first two strings.
            info.addInt(1);
            info.addString(Packet.versionString);
            send(info);
            read(Packet.CMD_USER_INFO);
        }

        static Packet packet(int command) {
            Packet p = new Packet();
            p.command = command;
            // The payload starts empty, and the add calls then append to it.
            p.payload = new byte[0];
            return p;
        }

        void send(Packet p) throws IOException {
            out.write(p.serialize());
        }

        Packet read(int command) throws IOException {
            while (true) {
                byte[] magic = new byte[4];
                // The 4 magic bytes are consumed here, so readPacket gets the stream positioned
                // after them.
                in.readFully(magic);
                Packet p = reader.readPacket(in);
                // Packets with any other command are dropped, so the caller only ever sees the one
                // it waits for.
                if (p.command == command) {
                    return p;
                }
            }
        }

        void sendMessage(String to, String text) throws IOException {
            Packet p = packet(Packet.CMD_SEND_MESSAGE);
            // An int 0 comes first because the server skips one int before it reads the recipient
            // and the text; the server ignores the trailing " " string.
            p.addInt(0);
            p.addString(to);
            p.addString(text);
            p.addString(" ");
            send(p);
        }

        /** Reads the next incoming message: sender and text. */
        String[] readMessage() throws IOException {
            Packet p = read(Packet.CMD_INCOMING_MESSAGE);
            // Skips the two ints the server writes first, a message id and 0, before the sender
            // and text strings.
            p.readInt();
            p.readInt();
            // Decodes the bytes with the JVM's default charset.
            return new String[]{new String(p.readBytes()), new String(p.readBytes())};
        }

        void close() throws IOException {
            socket.close();
        }
    }
}
