/*
 * Keeps a socket session with the server on three threads. The constructor starts run, which first
 * reads a server address from a fixed lookup socket (connect), then opens the session socket
 * (reconnect), sends hello and loops reading packets. Outgoing byte packets go through enqueue
 * into the shared pending Vector, which Sender drains in order while connected. Pinger adds a ping
 * packet every pingPeriod. A hello acknowledgement triggers login and starts Pinger; close clears
 * connected and pingPeriod, which ends all three loops.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class MrimConnection implements Runnable {
    public Vector contacts;

    public SocketConnection socket;
    public DataInputStream input;
    public DataOutputStream output;
    private Vector pending;
    public boolean connected;
    public FolderInfo screen;
    public Vector groups;
    MailList midlet;
    Thread thread;
    public String serverAddress;
    public int sequence;
    public int tag;
    public int version;
    public long pingPeriod;
    public long lastPingTime;
    Sender sender;
    Pinger pinger;

    public MrimConnection(MailList midlet) {
        try {
            this.midlet = midlet;
            sequence = 2;
            pending = new Vector();
            tag = 0x30303030;
            version = 0x12f;
            groups = new Vector();
            contacts = new Vector();
            // The reading thread starts inside the constructor, and run does the connecting
            // itself, so the caller does not start anything else.
            thread = new Thread(this);
            thread.start();
        }
        catch (Exception err) {
            System.out.println("Connection error:" + err);
        }

    }

    public void connect() {
        try {
            midlet.showAlert((byte) 3,
                             "Поиск сервера. Пожалуйста подождите.");
            // This first socket goes to the fixed lookup address and is only read from, never
            // written to.
            socket =
                    (SocketConnection) Connector.open(
                    "socket://" + ServerConfig.SERVER_ADDRESS);
            input = socket.openDataInputStream();
            InputStreamReader reader = new InputStreamReader(input);
            char[] chars = new char[200];
            int count;
            // This server answers with the address of the server to connect to.
            while (input != null) {
                // ready() is polled so read is called only when data is waiting. The loop spins
                // until the first reply arrives, then ends by nulling input.
                if (reader.ready()) {
                    count = reader.read(chars);
                    serverAddress = new String(chars, 0, count - 1); // the last character is dropped
                    reader = null;
                    input = null;
                }
            }

            serverAddress = input.readUTF();
            sender = new Sender( this );
        }
        catch (Exception err) {
            System.out.println("Connection error:" + err);
        }
    }

    public void reconnect() {
        try {
            connect();
            // A null address means the lookup failed or read nothing. An error alert is shown and
            // connected stays false, which run checks next.
            if (serverAddress == null) {
                midlet.showAlert((byte) 1,
                                 MessageTexts.connectionError109);
                return;
            }
            midlet.showAlert((byte) 3,
                             "Подключение к серверу. Пожалуйста подождите.");
            // The lookup socket is closed before the session socket to the returned address is
            // opened.
            socket.close();
            socket =
                    (SocketConnection) Connector.open(
                    "socket://" + serverAddress);

            System.out.println("socket=" + serverAddress);
            output = socket.openDataOutputStream();
            input = socket.openDataInputStream();
            // connected must be true before Sender starts, because Sender's loop and run's loop
            // both stop as soon as it is false.
            connected = true;
            sender = new Sender( this );
        }
        catch (Exception err) {
            System.out.println("Connection error:" + err);
        }
    }

    /**
     * Sender always removes element 0, so packets leave in the order they were queued. Pinger and
     * outside callers share the queue under the pending lock.
     */
    public void enqueue(byte[] request) {
        synchronized (pending) {
            pending.addElement(request);
        }
    }

    public void run() {
        if (socket == null) {
            reconnect();
            // On failure, an info screen with Again and Back commands is handed to the midlet's
            // listener, and this thread ends without reading.
            if (!connected) {
                InfoScreen info=new InfoScreen(midlet, MessageTexts.attentionTitle,
                                 MessageTexts.connectionError110,
                                 (byte) 1);
                info.addCommand( MailList.againCommand );
                info.addCommand( MailList.backCommand );
                info.setCommandListener( midlet );
                
                
                return;
            }

            midlet.transport.sendHello( this );
        }

        int total = 0;
        byte[] header = new byte[4];
        while (connected) {
            try {
                if (socket == null) {
                    System.out.println("close connection");
                    close();
                }
                // Checks available() so the loop does not block while no packet is coming. It polls
                // every 500 ms instead.
                if (input.available() > 0) {
                    input.readFully(header);
                    // A packet starts only at a 4-byte header equal to the magic number. Any other
                    // 4 bytes are dropped and the next four are read.
                    if ( Packet.bytesToInt(header) == Packet.MAGIC_NUMBER ) {
                        Packet packet = midlet.transport.readPacket(input);

                        if ( packet.command == Packet.CMD_HELLO_ACK ) {
                            midlet.transport.sendLogin( this );

                            // The hello reply gives the interval in seconds. It is turned into
                            // milliseconds minus 500, e.g. a payload of 30 gives 29500 ms between
                            // pings.
                            pingPeriod = 1000
                                         * Packet.bytesToInt( packet.payload ) - 500;
                            pinger = new Pinger( this );

                            System.out.println("pinger period=" + (pingPeriod + 500) );

                        } else
                            midlet.transport.dispatchPacket( packet );
                    }
                }
                Thread.sleep( 500 );
            } catch ( Exception err ) {
                System.out.println("MAsession " + err);
                close();
            }
        }

    }

    /**
     * Setting pingPeriod to 0 also stops Pinger's loop, and connected=false stops both Sender and
     * run.
     */
    public void close() {
        try {
            if (input != null) {
                input.close();
            }
            if (output != null)
                output.close();
            if (socket != null)
                socket.close();
            connected = false;
            pingPeriod = 0;
        }
        catch (Exception err) {
            System.out.println("close "+err);
        }
    }

    private class Pinger implements Runnable {
        Thread thread;
        byte[] packet;
        MrimConnection owner;

        public Pinger(MrimConnection owner) {
            // The ping packet is serialized once, and the same byte array is queued on every
            // round.
            packet = ( new Packet( owner, Packet.CMD_PING ) ).serialize();
            thread = new Thread(this);
            this.owner = owner;
            thread.start();
        }

        public void run() {
            while ( owner.pingPeriod > 0 ) {
                enqueue( packet );
                try {
                    // The period is reread on every round, so close stops pinging after the
                    // current sleep ends.
                    Thread.sleep( owner.pingPeriod );
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    private class Sender implements Runnable {
        Thread thread;
        MrimConnection owner;

        public Sender( MrimConnection owner ) {
            thread = new Thread(this);
            this.owner=owner;
            thread.start();
        }

        public void run() {
            System.out.println("sender run=");
            // At most one packet is written per 2-second pass. The write happens under the pending
            // lock, so enqueue waits while it runs.
            while (connected) {

                try {
                    synchronized (pending) {
                        if (pending.size() > 0) {
                            output.write((byte[]) pending.
                                         elementAt(0));
                            pending.
                                    removeElementAt(0);
                        }

                    }
                    Thread.sleep(2000);
                }
                catch (Exception err) {
                    System.out.println("sender error" + err);
                    try {
                        close();
                    }
                    catch (Exception err1) {
                        System.out.println("tCS err=" + err1);
                    }
                }

            }

        }

    }
}
