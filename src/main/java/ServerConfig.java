/**
 * Static font image path and server endpoint constants, plus two instance int fields.
 */
public class ServerConfig {

    public static final String FONT_PATH = "/f3.png";

    public int index;
    public int counter;

    public static final String SERVER_ADDRESS = "mrim.mail.ru:2042";

}
