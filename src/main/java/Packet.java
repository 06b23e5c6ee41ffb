/*
 * Builds and parses the client's binary protocol packets. serialize writes seven little-endian
 * ints (magic, version, sequence, command, payload length, session and user id), then 16 reserved
 * bytes, then the payload, so the header is 44 bytes. Outgoing packets grow their payload through
 * addString and addInt. Incoming ones are consumed from the front with readInt and readBytes, each
 * call replacing payload with a shorter copy, so reads must follow the order in which the fields
 * were written.
 */
import java.io.IOException;

public class Packet {
    public static String versionString = "Mobile MAgent ver 0.1";
    public static final int FLAG_1 = 0x00000001;
    public static final int LIMIT_10 = 0x0000000a;
    public static final int PROTOCOL_VERSION = 0x0001000a;
    public static final int MAGIC_NUMBER = 0xdeadbeef;
    public static final int CMD_HELLO = 0x00001001;
    public static final int CMD_HELLO_ACK = 0x00001002;
    public static final int CMD_LOGIN_OK = 0x00001004;
    public static final int CMD_LOGIN_REJECTED = 0x00001005;
    public static final int CMD_PING = 0x00001006;
    public static final int FLAG_256 = 0x00000100;
    public static final int CMD_LOGIN = 0x00001038;
    public static final int CMD_4111 = 0x0000100f;
    public static final int RESULT_0 = 0x00000000;
    public static final int RESULT_1 = 0x00000001;
    public static final int RESULT_2 = 0x00000002;
    public static final int RESULT_3 = 0x00000003;
    public static final int FLAG_SIGN = -2147483648;
    public static final int CMD_USER_INFO = 0x00001015;
    public static final int CMD_SEND_MESSAGE = 0x00001008;
    public static final int FLAG_K = 0x00000001;
    public static final int FLAG_NO_RECEIPT = 0x00000004;
    public static final int FLAG_8 = 0x00000008;
    public static final int FLAG_64 = 0x00000040;
    public static final int FLAG_128 = 0x00000080;
    public static final int FLAG_512 = 0x00000200;
    public static final int FLAG_1024 = 0x00000400;
    public static final int FLAG_4096 = 0x00001000;
    public static final int LIMIT_50 = 0x00000032;
    public static final int CONST_13992 = 13992;
    public static final int CMD_INCOMING_MESSAGE = 0x00001009;
    public static final int CMD_MESSAGE_RECEIPT = 0x00001011;
    public static final int CMD_SMS = 0x00001039;
    public static final int CMD_CONTACT_LIST = 0x00001037;
    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int ONE_ALT = 1;
    public int magic;
    public int version;
    public int sequence;
    public int command;
    public int dataLength;
    public int sessionId;
    public int userId;
    public byte[] reserved = new byte[16];
    public byte[] payload;
    public int extra;

    /**
     * Sets only magic and version; payload stays null, so it must be assigned before serialize or
     * any add or read call.
     */
    public Packet() {
        this.magic = MAGIC_NUMBER;
        this.version = PROTOCOL_VERSION;
    }

    public Packet(MrimConnection connection, int command) {
        this.magic = MAGIC_NUMBER;
        this.version = PROTOCOL_VERSION;
        // The post-increment gives each packet the connection's next sequence number.
        this.sequence = connection.sequence++;
        this.command = command;
        this.dataLength = 0;
        this.sessionId = connection.tag;
        // The session and user id fields take the connection's tag and version.
        this.userId = connection.version;
        this.payload = new byte[0];
    }

    /**
     * Little-endian: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) value;
        bytes[1] = ((byte) (value >> 8));
        bytes[2] = ((byte) (value >> 16));
        bytes[3] = ((byte) (value >> 24));
        return bytes;
    }

    public static int bytesToInt(byte[] bytes) {
        int result = 0;
        // Masking with 0xff stops sign extension: {0xFF, 0, 0, 0} gives 255, not -1.
        result = (bytes[3] & 0xff) << 24;
        result = result + (((bytes[2] & 0xff) << 16));
        result = result + ((bytes[1] & 0xff) << 8);
        result = result + (bytes[0] & 0xff);
        return result;
    }

    public byte[] serialize() {
        // Sets the length field from the payload first, so the header matches the bytes that
        // follow.
        this.dataLength = this.payload.length;

        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        // If a write threw, the empty catch would return whatever was written so far.
        try {
            bos.write(intToBytes(this.magic));
            bos.write(intToBytes(this.version));
            bos.write(intToBytes(this.sequence));
            bos.write(intToBytes(this.command));
            bos.write(intToBytes(this.dataLength));
            bos.write(intToBytes(this.sessionId));
            bos.write(intToBytes(this.userId));
            bos.write(this.reserved);
            bos.write(this.payload);
        } catch (IOException e) {
        }
        return bos.toByteArray();
    }

    // Maps Cyrillic letters U+0410..U+044F to their single-byte Windows-1251 codes
    public static byte[] encodeText(String text) {
        char[] charArr = text.toCharArray();
        byte[] result = new byte[charArr.length];
        for (int i = 0; i < charArr.length; i++) {
            // e.g. U+0410 - 0x350 = 0xC0 and U+044F gives 0xFF; other characters keep only their
            // low 8 bits.
            if ((charArr[i] >= 0x410) && (charArr[i] <= 0x44f)) {
                result[i] = (byte) (charArr[i] - 0x350);
            } else {
                result[i] = (byte) charArr[i];
            }
        }
        return result;
    }

    /**
     * Appends a 4-byte little-endian length, then the encoded bytes: "Hi" adds 02 00 00 00 48 69.
     * The whole payload is copied on each call.
     */
    public void addString(String s) {
        byte[] data = encodeText(s);
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        try {
            if (payload.length > 0) {
                bos.write(payload);
            }
            bos.write(intToBytes(data.length));
            bos.write(data);
        } catch (IOException e) {
            System.out.println("MACmd add2data err=" + e);
        }
        this.payload = bos.toByteArray();
    }

    /**
     * Appends the int as 4 little-endian bytes after the current payload.
     */
    public void addInt(int id) {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        try {
            if (payload.length > 0) {
                bos.write(payload);
            }
            bos.write(intToBytes(id));
        } catch (IOException e) {
            System.out.println("MACmd add2data err=" + e);
        }
        this.payload = bos.toByteArray();
    }

    /**
     * Needs at least 4 payload bytes; with fewer the array size goes negative and an exception is
     * thrown.
     */
    public int readInt() {
        byte[] first = new byte[4];

        byte[] newdata = new byte[this.payload.length - 4];
        System.arraycopy(this.payload, 0, first, 0, first.length);
        System.arraycopy(this.payload, first.length, newdata, 0, newdata.length);
        this.payload = newdata;
        return bytesToInt(first);
    }

    /**
     * Reads a length prefix and that many bytes, then keeps the rest: payload 02 00 00 00 48 69 7A
     * returns 48 69 and leaves 7A. The remainder size is clamped at 0.
     */
    public byte[] readBytes() {
        byte[] first = new byte[4];
        System.arraycopy(this.payload, 0, first, 0, first.length);
        int len = bytesToInt(first);
        first = new byte[len];
        System.arraycopy(this.payload, 4, first, 0, first.length);
        int size = this.payload.length - first.length - 4;
        if (size < 0) {
            size = 0;
        }
        byte[] newdata = new byte[size];
        System.arraycopy(this.payload, 4 + first.length, newdata, 0, newdata.length);
        this.payload = newdata;
        return first;
    }
}
