/*
 * Parses the fields of one packet body held in memory. The constructor wraps the byte array, and
 * each read call consumes the next field, so calls must follow the order in which the sender wrote
 * the fields. Strings and byte arrays carry an int length prefix, while ints and longs are decoded
 * by NetworkUtil. Length errors surface as IOExceptions rethrown unchecked.
 */
package app.net2;

import app.net.NetworkUtil;

import com.obvolio.tv.data.AppController;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class PacketReader {

    private ByteArrayInputStream input;
    private byte[] buffer = null;

    public String protocolName = "";
    

    public PacketReader( byte[] data ) {

        // A null array leaves input null, so the read methods have no stream to read from.
        if(data == null) return;
        
        input = new ByteArrayInputStream( data );
    }

    public int read( byte[] buffer, int offset, int len ) {
        return input.read( buffer, offset, len );
    }

    public byte[] readBytes() {
        int size = readInt();
        // For a ByteArrayInputStream, available() is the count of unread bytes. If 10 bytes remain
        // and the prefix says 20, the call fails before anything is copied.
        if(size < 0 || size > input.available()) {
            throw sneakyThrow(new IOException("ReadBytes invalid Size"));
        }
        return NetworkUtil.getNetworkData( input, size);
    }

    public int readInt() {
        return NetworkUtil.readInt(input);
    }
    
    public long readLong() {
        return NetworkUtil.readLong(input);
    }
    
    public String readProtocol() {
        return this.readString();
    }
    
    public String readString() {
        byte[] lenbuf = NetworkUtil.getNetworkData( input, NetworkUtil.INT_SIZE );
        int len = NetworkUtil.memToInt( lenbuf );

        // A zero length consumes only the 4-byte prefix.
        if(len == 0) return "";

        // The upper bound is 10 MiB (10,485,760 bytes).
        if(len < 0 || len > (1024*1024*10)) {
            throw sneakyThrow(new IOException("ReadString over Size"));
        }

        byte[] data = NetworkUtil.getNetworkData( input, len );
        String s = "";
        try {
            s = new String( data,0,len,"UTF8");
        } catch(Exception e) {
            throw sneakyThrow(e);
        }
        return s;
    }

    public long skip( long size ) {
        return input.skip( size );
    }

    public void close() {
        try {
            input.close();
        } catch(Exception e) {
        	AppController.Debug("WAppRPacket - Exception : " + e);
        }
        // Nulling input makes this reader unusable after close.
        input = null;
    }

    public byte[] read( int size ) {
        // The 2048-byte scratch array is allocated on first use and passed again on every later
        // call.
        if(buffer == null) buffer = new byte[2048];
        return NetworkUtil.getNetworkData( input, size, buffer );
    }

    public byte[] readBytes( int i ) {
        return NetworkUtil.getNetworkData( input, i );
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T {
        // The unchecked cast lets a checked exception propagate unchanged. The RuntimeException
        // return type only lets callers write "throw sneakyThrow(...)".
        throw (T) t;
    }
}
