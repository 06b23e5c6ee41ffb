/**
 * Groups byte constants into four families, TYPE_ 1 to 9, KIND_ 1 to 17, SUB_ 1 to 3 and MODE_ 1
 * to 3, where each value equals the number in its name. Nothing in this class reads them. The same
 * value appears in several families, so code must compare against constants from the right family,
 * since a TYPE_ and a KIND_ with the same number are equal.
 */
public class ProtocolConstants {

    public static final byte TYPE_1 = 0x1;
    public static final byte TYPE_2 = 0x2;
    public static final byte TYPE_3 = 0x3;
    public static final byte TYPE_4 = 0x4;
    public static final byte TYPE_5 = 0x5;
    public static final byte TYPE_6 = 0x6;
    public static final byte TYPE_7 = 0x7;
    public static final byte TYPE_8 = 0x8;
    public static final byte TYPE_9 = 0x9;

    public static final byte KIND_1 = 0x1;
    public static final byte KIND_2 = 0x2;
    public static final byte KIND_3 = 0x3;
    public static final byte KIND_4 = 0x4;
    public static final byte KIND_5 = 0x5;
    public static final byte KIND_6 = 0x6;
    public static final byte KIND_7 = 0x7;
    public static final byte KIND_8 = 0x8;
    public static final byte KIND_9 = 0x9;
    public static final byte KIND_11 = 0xb;
    public static final byte KIND_13 = 0xd;
    public static final byte KIND_14 = 0xe;
    public static final byte KIND_15 = 0xf;
    public static final byte KIND_16 = 0x10;
    public static final byte KIND_17 = 0x11;
    public static final byte KIND_10 = 0xa;
    public static final byte KIND_12 = 0xc;

    public static final byte SUB_1 = 0x1;
    public static final byte SUB_2 = 0x2;
    public static final byte SUB_3 = 0x3;

    public static final byte MODE_1 = 0x1;
    public static final byte MODE_2 = 0x2;
    public static final byte MODE_3 = 0x3;

}
