package app.lookup;

import java.net.SocketException;

/** The connection a lookup returns (app.net2.SocketPacketStream). */
public interface LookupResult {
    void setSoTimeout(int timeout) throws SocketException;

    void close();

    boolean isConnected();
}
