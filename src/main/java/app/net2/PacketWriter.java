/*
 * Builds a packet body in memory using the same field encodings as PacketStream's writers.
 * PacketStream.writeWPacket then sends the body as one length-prefixed frame, and PacketReader
 * parses it field by field. The writer can be emptied with reset and reused, or closed, after
 * which it cannot be written.
 */
package app.net2;

import app.net.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PacketWriter {

    private ByteArrayOutputStream buffer;

    public PacketWriter() {

       buffer = new ByteArrayOutputStream();

    }

    public void write( byte[] buffer ) throws IOException {
        this.buffer.write( buffer );
    }

    public void writeBytes( byte[] b ) throws IOException {
        if(b == null) {
            buffer.write(NetworkUtil.intToMem(0));
            return;
        }
        buffer.write(NetworkUtil.intToMem( b.length ));
        buffer.write(b);
    }

    public void writeInt( int value ) {
        NetworkUtil.writeInt( buffer, value );
    }
    
    public void writeLong( long value ) throws IOException {
        NetworkUtil.writeLong( buffer, value );
    }
    
    public void writeProtocol( String name ) {
        this.writeString(name);
    }

    /**
     * Encoding exceptions are rethrown unchecked, so callers need no throws clause. Null and ""
     * both write a zero length.
     */
    public void writeString( String value ) {
        try {
            if(value == null) {
                buffer.write(NetworkUtil.intToMem(0));
                return;
            }

            byte[] bb = value.getBytes( "UTF8" );
            buffer.write( NetworkUtil.intToMem( bb.length ) );
            buffer.write( bb );
        } catch(Exception e) {
            throw sneakyThrow(e);
        }
    }

    public void write( byte[] data, int i, int size ) {
        buffer.write( data, i, size);
    }

    public void close() {
        try {
            buffer.close();
        } catch(Exception e) {

        }
        // After close, os() returns null and every write or reset fails.
        buffer = null;
    }

    public void reset() {
        // Empties the buffer so the same writer can build the next packet.
        buffer.reset();
    }

    public ByteArrayOutputStream os() {
        // Returns the live stream itself, so later writes show up in it.
        return buffer;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T {
        throw (T) t;
    }
}
