/*
 * Binds PacketStream to a TCP socket. The socket's streams and remote host address feed the base
 * constructor, and close, isConnected and setSoTimeout act on the socket itself.
 */
package app.net2;

import app.lookup.LookupResult;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class SocketPacketStream extends PacketStream implements LookupResult {

    private Socket socket;

    public SocketPacketStream( Socket socket ) throws IOException {
        super(socket.getInputStream(),socket.getOutputStream(),socket.getInetAddress().getHostAddress());

        this.socket = socket;
    }

    @Override
    public void close() {
        // The base class closes both streams first, then the socket is closed and nulled. After
        // that, isConnected returns false and toString returns null.
        super.close();
        try {
            if(socket != null) socket.close();
        } catch(Exception e) {

        }
        socket = null;
    }

    @Override
    public String toString() {
        if(socket == null) return null;
        else return socket.toString();
    }    
    
    @Override
    public boolean isConnected() {
        if(socket== null) return false;
        else return socket.isConnected();
    }

    @Override
    public void setSoTimeout(int timeout) throws SocketException {
        socket.setSoTimeout(timeout);
    }
}
