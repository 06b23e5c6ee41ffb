/*
 * Opens a socket to the configured server endpoint and exposes its data streams for reading and
 * writing.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class SocketClient {

    public DataOutputStream output;
	public DataInputStream input;
    SocketConnection socket;

    public SocketClient() {
        
	}

	/**
	 * Any failure is logged, whatever was opened is closed, and false is returned; on success both
	 * streams are ready.
	 */
	public boolean connect() {
        try {
			 socket = (SocketConnection) Connector.open("socket://" + ServerConfig.SERVER_ADDRESS);
             output = socket.openDataOutputStream();
             input = socket.openDataInputStream();
			return true;
        } catch (Exception e) {
			System.out.println("Connection error:" + e);
			if (socket != null) disconnect();
			return false;
		}
	}

	/**
	 * Closes the output, the input, then the socket; any exception, including one from a null
	 * socket, is only logged.
	 */
	public void disconnect() {
        try {

            
			if (output != null) output.close();
			if (input != null) input.close();
			socket.close();
        } catch (Exception e) {
			System.out.println("Connection error:" + e);
		}
	}

}
