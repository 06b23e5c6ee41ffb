/*
 * Stand-in for the messaging server that MrimConnection and ProtocolHandler talk to, which can't be
 * had here. Run it with: java stubs/MessageServer.java [accounts file]
 *
 * Port 2042 answers each connection with the address of the main server ("127.0.0.1:PORT" and a
 * newline) and closes. The main server speaks the client's binary protocol: a 44-byte header of
 * little-endian ints (magic, version, sequence, command, payload length, two more ints, 16 reserved
 * bytes), then the payload, whose strings are a little-endian length and windows-1251 bytes.
 * Accounts and their contacts come from the accounts file (stubs/accounts.txt by default).
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageServer {
    static final int MAGIC = 0xDEADBEEF, VERSION = 0x0001000A, PING_SECONDS = 30;
    static final Charset CP1251 = Charset.forName("windows-1251");
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Session> online = new ConcurrentHashMap<>();
    static final AtomicInteger messageIds = new AtomicInteger();

    static class Account {
        String login, password;
        int unread;
        List<String[]> contacts = new ArrayList<>(); // group, address, status, nickname
    }

    public static void main(String[] args) throws IOException {
        readAccounts(args.length > 0 ? args[0] : "stubs/accounts.txt");
        ServerSocket main = new ServerSocket(0);
        ServerSocket redirector = new ServerSocket(2042);
        String address = "127.0.0.1:" + main.getLocalPort();
        new Thread(() -> {
            while (true) {
                try (Socket s = redirector.accept()) {
                    s.getOutputStream().write((address + "\n").getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    System.out.println("redirect error " + e);
                }
            }
        }).start();
        System.out.println("listening on 2042, main server " + address);
        while (true) {
            new Session(main.accept()).start();
        }
    }

    /**
     * An account line is "login password unread"; each "+ group address status nickname" line
     * below it adds a contact to that account. Lines starting with # are comments.
     */
    static void readAccounts(String file) throws IOException {
        Account current = null;
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 5);
            if (f[0].isEmpty() || f[0].startsWith("#")) {
                continue;
            }
            if (f[0].equals("+")) {
                current.contacts.add(new String[]{f[1], f[2], f[3], f[4]});
            } else {
                current = new Account();
                current.login = f[0];
                current.password = f[1];
                current.unread = Integer.parseInt(f[2]);
                accounts.put(current.login, current);
            }
        }
    }

    static class Payload {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] in;
        int pos;

        Payload() {
        }

        Payload(byte[] in) {
            this.in = in;
        }

        Payload addInt(int v) {
            out.write(v);
            out.write(v >> 8);
            out.write(v >> 16);
            out.write(v >> 24);
            return this;
        }

        Payload addString(String s) {
            byte[] b = s.getBytes(CP1251);
            addInt(b.length);
            out.write(b, 0, b.length);
            return this;
        }

        int readInt() {
            int v = (in[pos] & 0xff) | (in[pos + 1] & 0xff) << 8 | (in[pos + 2] & 0xff) << 16 | (in[pos + 3] & 0xff) << 24;
            pos += 4;
            return v;
        }

        String readString() {
            int len = readInt();
            String s = new String(in, pos, len, CP1251);
            pos += len;
            return s;
        }
    }

    static class Session extends Thread {
        Socket socket;
        OutputStream out;
        Account account;
        int sequence;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = socket.getOutputStream();
        }

        synchronized void send(int command, Payload p) throws IOException {
            byte[] body = p.out.toByteArray();
            Payload header = new Payload().addInt(MAGIC).addInt(VERSION).addInt(++sequence).addInt(command)
                    .addInt(body.length).addInt(0).addInt(0);
            header.out.write(new byte[16], 0, 16);
            header.out.write(body, 0, body.length);
            out.write(header.out.toByteArray());
            out.flush();
        }

        String who() {
            return account == null ? socket.getRemoteSocketAddress().toString() : account.login;
        }

        public void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    byte[] header = new byte[44];
                    in.readFully(header);
                    Payload h = new Payload(header);
                    if (h.readInt() != MAGIC) {
                        throw new IOException("bad magic");
                    }
                    h.readInt();
                    h.readInt();
                    int command = h.readInt();
                    byte[] body = new byte[h.readInt()];
                    in.readFully(body);
                    handle(command, new Payload(body));
                }
            } catch (IOException e) {
                System.out.println("closed " + who());
            } finally {
                if (account != null) {
                    online.remove(account.login, this);
                }
            }
        }

        void handle(int command, Payload p) throws IOException {
            switch (command) {
                case 0x1001:
                    send(0x1002, new Payload().addInt(PING_SECONDS));
                    break;
                case 0x1038:
                    login(p.readString(), p.readString());
                    break;
                case 0x1006:
                    System.out.println("ping " + who());
                    break;
                case 0x1008: {
                    p.readInt();
                    String to = p.readString(), text = p.readString();
                    int id = messageIds.incrementAndGet();
                    System.out.println("message " + id + " " + who() + " -> " + to + ": " + text);
                    Session target = online.get(to);
                    if (target != null) {
                        target.send(0x1009, new Payload().addInt(id).addInt(0).addString(who()).addString(text).addString(" "));
                    }
                    break;
                }
                case 0x1011: {
                    String from = p.readString();
                    System.out.println("receipt " + who() + " <- " + from + " message " + p.readInt());
                    break;
                }
                case 0x1039:
                    p.readInt();
                    System.out.println("sms " + who() + " -> " + p.readString() + ": " + p.readString());
                    break;
                default:
                    System.out.println("unknown command 0x" + Integer.toHexString(command) + " from " + who());
            }
        }

        void login(String login, String password) throws IOException {
            Account a = accounts.get(login);
            if (a == null || !a.password.equals(password)) {
                System.out.println("login refused " + login);
                send(0x1005, new Payload().addString("Invalid login"));
                return;
            }
            account = a;
            online.put(login, this);
            System.out.println("login ok " + login);
            send(0x1004, new Payload());
            send(0x1015, new Payload().addString("MESSAGES.UNREAD").addString("" + a.unread));
            List<String> groups = new ArrayList<>();
            for (String[] c : a.contacts) {
                if (!groups.contains(c[0])) {
                    groups.add(c[0]);
                }
            }
            Payload list = new Payload().addInt(0).addInt(groups.size()).addString("us").addString("uussuus");
            for (String g : groups) {
                list.addInt(0).addString(g);
            }
            for (int i = 0; i < a.contacts.size(); i++) {
                String[] c = a.contacts.get(i);
                list.addInt(20 + i).addInt(groups.indexOf(c[0])).addString(c[1]).addString(c[3])
                        .addInt(0).addInt(Integer.parseInt(c[2])).addString("");
            }
            send(0x1037, list);
        }
    }
}
