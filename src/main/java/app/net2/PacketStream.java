/*
 * Exchanges framed data over an input/output stream pair. Strings and byte arrays travel as an int
 * length followed by the bytes. Whole packets use the same framing: writeWPacket sends a
 * PacketWriter's buffer and readRPacket hands the received body to a PacketReader. File transfers
 * send the file length, then its contents. The two "Step" variants read an int reply from the peer
 * between the length and the contents, so both sides must follow that exchange order. Subclasses
 * decide what isConnected means.
 */
package app.net2;

import android.os.Handler;

import app.net.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class PacketStream  {

    private InputStream input;
    private OutputStream output;
    
    /**
     * Starts false and is only stored and exposed here.
     */
    private boolean otherSessionSave;

    /**
     * Scratch array for read(int), allocated lazily and reused.
     */
    private byte[] buffer = null;
    private String ip;

    public PacketStream( InputStream input, OutputStream output, String ip ) {
        this.output = output;
        this.input = input;
        
        this.ip = ip;
        
        this.otherSessionSave = false;
    }

    public int read( byte[] buffer, int offset, int len ) throws IOException {
        return input.read( buffer, offset, len );
    }

    public byte[] readBytes() {
        int size = readInt();

        // Only a negative length is rejected; there is no upper bound here.
        if(size < 0) {
            throw sneakyThrow(new IOException("ReadBytes invalid Size"));
        }

        return NetworkUtil.getNetworkData( input, size);
    }

    /**
     * Reads an int size, then streams exactly that many bytes into the file at path.
     */
    public void readBytes4File( String path ) throws IOException {

        try {
            int readSize = 0;
            File receiveFile = new File( path );
            try {
                // getParentFile() returns null for a bare file name; the resulting exception is
                // swallowed.
                receiveFile.getParentFile().mkdirs();
            } catch(Exception e) {    }
            
            int size = readInt();

            byte[] data = new byte[ 10240 ];
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream( receiveFile );
                int l = 0;

                // If NetworkUtil.STOP_REQUEST becomes set, the loop ends and the method returns
                // normally, keeping the partial file.
                while(!NetworkUtil.STOP_REQUEST) {
                    int n = size - readSize;
                    // Each read asks for at most 10240 bytes. For size 25000 the requests are
                    // 10240, 10240, then 4520, assuming full reads.
                    if(n > 10240) n = 10240;

                    l = input.read(data,0,n);
                    // End of stream before size bytes arrive is treated as a failure, and the
                    // catch below deletes the partial file.
                    if(l < 0) throw new IOException("Read Zero!!!");
                    fos.write(data, 0, l);
                    readSize += l;

                    // A size of zero makes one zero-length read and then returns with an empty
                    // file.
                    if(readSize >= size) return;
                }
            } catch(IOException e) {
                receiveFile.delete();
                throw e;
            } finally {
                // fos is null if the file could not be opened; the catch swallows that case.
                try { fos.flush(); } catch(Exception ee) { }
                try { fos.close(); } catch(Exception ee) { }
            }
        
        } catch(Throwable t) {
        	// Every Throwable, including the IOException rethrown above, leaves unchecked.
        	throw sneakyThrow(t);
        }
    }

    public int readInt() {
        return NetworkUtil.readInt(input);
    }
    
    public long readLong() {
        return NetworkUtil.readLong(input);
    }
    
    public String readProtocol() throws IOException {
        return this.readString();
    }
    
	public PacketReader readRPacket() {

        int size = readInt();
        
        // Sizes outside 1..50000 return null without reading the body bytes.
        if(size < 1 || size > 50000) {
            return null;
        }        
        
        // The body is copied out so the returned PacketReader parses it independently of this
        // stream.
        byte[] buffer = NetworkUtil.getNetworkData( input, size );
        
        return new PacketReader(buffer);
    }

    public String readString() throws IOException {
        byte[] lenbuf = NetworkUtil.getNetworkData( input, NetworkUtil.INT_SIZE );
        int len = NetworkUtil.memToInt( lenbuf );

        if(len == 0) return "";

        // The cap here is 100 KiB (102,400 bytes), far smaller than PacketReader's 10 MiB limit.
        if(len < 0 || len > (1024*100)) {
            throw new IOException("ReadString over Size");
        }

        byte[] data = NetworkUtil.getNetworkData( input, len );
        return new String( data,0,len,"UTF8");
    }

    public long skip( long size ) throws IOException {
        return input.skip( size );
    }

    public void close() {
        // Each stream is closed in its own try, so a failure on input does not stop output from
        // closing.
        try {
            if(input != null)
                input.close();
        } catch(Exception e) {
        }

        try {
            if(output != null)
                output.close();
        } catch(Exception e) {

        }
        
        // Nulling both streams makes every later read or write on this object fail.
        output = null;
        input = null;
    }

    public void write( byte[] buffer ) throws IOException {
        output.write( buffer );
    }

    public void writeBytes( byte[] b ) throws IOException {
        // Null and an empty array both go out as a zero length with no body.
        if(b == null) {
            output.write(NetworkUtil.intToMem(0));
            return;
        }
        output.write(NetworkUtil.intToMem( b.length ));
        output.write(b);
    }

    /**
     * A missing file is sent as length 0, the same as an empty file. The length is sent as an int,
     * so it covers files up to Integer.MAX_VALUE bytes.
     */
    public void writeBytes4File( String path ) throws IOException {
        File receiveFile = new File( path );

        if(!receiveFile.exists()) {
            output.write(NetworkUtil.intToMem(0));
            return;
        }

        output.write(NetworkUtil.intToMem( (int) receiveFile.length() ));

        byte[] data = new byte[ 10240 ];
        FileInputStream fis = null;

        try {
            fis = new FileInputStream( receiveFile );
            int l = 0;
            while( true ) {
                l = fis.read( data, 0, 10240 );
                if(l == -1) break;
                output.write( data, 0, l );
            }
        } finally {
            // The output is flushed so the file bytes leave before the method returns; fis is null
            // if opening failed, and that case is swallowed.
            try { output.flush(); } catch(Exception e) { }
            try { fis.close(); } catch(Exception e) { }
        }

    }

	/**
	 * Uses the same framing as writeBytes4File(String) but rethrows failures unchecked instead of
	 * declaring IOException.
	 */
	public void writeBytes4File(String str, Handler aHandler) {
        try {
            File receiveFile = new File(str);
            if(!receiveFile.exists()) {
                output.write(NetworkUtil.intToMem(0));
                return;
            }

            output.write(NetworkUtil.intToMem((int)receiveFile.length()));

            FileInputStream fis = null;
            try {
                fis = new FileInputStream( receiveFile );
                byte[] data = new byte[ 10240 ];
                int l = 0;
                while( true ) {
                    l = fis.read( data, 0, 10240 );
                    if(l == -1) break;
                    output.write( data, 0, l );
                }
            } finally {
                try { output.flush(); } catch(Exception e) { }
                try { fis.close(); } catch(Exception e) { }
            }

        } catch(Throwable e) {
            throw sneakyThrow(e);
        }
    }  
    
    
    /**
     * After the length, the peer replies with how many bytes it already has, and only the rest is
     * sent. For fileLen 30000 and a reply of 12000, the first 12000 bytes are skipped and 18000
     * are sent.
     */
    public void writeBytes4FileSkipStep( String path ) throws IOException {
        File file = new File( path );

        if(!file.exists()) {
            output.write(NetworkUtil.intToMem(0));
            return;
        }

        int fileLen = (int) file.length();
        output.write(NetworkUtil.intToMem( fileLen ));

        int skipSize = this.readInt();
        
        // A negative reply, or one equal to the length, ends the exchange after the length.
        if(skipSize < 0 || skipSize == fileLen) return;

        byte[] data = new byte[ 10240 ];
        FileInputStream fis = null;

        try {
            fis = new FileInputStream( file );

            if(skipSize > 0) fis.skip( skipSize );
            
            int l = 0;
            while( true ) {
                l = fis.read( data, 0, 10240 );
                if(l == -1) break;
                output.write( data, 0, l );
            }
        } finally {
            try { output.flush(); } catch(Exception e) { }
            try { fis.close(); } catch(Exception e) { }
        }

    }     
    
    /**
     * After the length, the peer must reply 1 to receive the contents; any other reply ends the
     * exchange.
     */
    public void writeBytes4FileStep( String path ) throws IOException {
        File file = new File( path );

        if(!file.exists()) {
            output.write(NetworkUtil.intToMem(0));
            return;
        }

        int fileLen = (int) file.length();
        output.write(NetworkUtil.intToMem( fileLen ));

        if(this.readInt() != 1) return;

        byte[] data = new byte[ 10240 ];
        FileInputStream fis = null;

        try {
            fis = new FileInputStream( file );
            int l = 0;
            while( true ) {
                l = fis.read( data, 0, 10240 );
                if(l == -1) break;
                output.write( data, 0, l );
            }
        } finally {
            try { output.flush(); } catch(Exception e) { }
            try { fis.close(); } catch(Exception e) { }
        }

    }    

    public byte[] read( int size ) {
        if(buffer == null) buffer = new byte[ 2048 ];
        return NetworkUtil.getNetworkData( input, size, buffer );
    }

    /**
     * Same framing as readBytes(), but the handler is passed on to NetworkUtil and a negative size
     * throws a checked IOException.
     */
    public byte[] readBytes( Handler loadhandler) throws IOException {
        int size = readInt();

        if(size < 0) {
            throw new IOException("ReadBytes invalid Size");
        }
        
        return NetworkUtil.getNetworkData( input, size, loadhandler);
    }
    
    public void writeInt( int value ) {
        NetworkUtil.writeInt( output, value );
    }
    
    public void writeLong( long value ) throws IOException {
        NetworkUtil.writeLong( output, value );
    }
    
    public void writeProtocol( String name ) throws IOException {
        this.writeString(name);
    }

    /**
     * The prefix counts UTF-8 bytes, not chars: "é" is sent as length 2. Null and "" both send
     * length 0, which readString returns as "".
     */
    public void writeString( String value ) throws IOException {
    
        if(value == null) {
            output.write(NetworkUtil.intToMem(0));
            return;
        }

        byte[] bb = value.getBytes( "UTF8" );
        output.write( NetworkUtil.intToMem( bb.length ) );
        output.write( bb );
    }    
    
    public void write(byte[] b, int offset, int len) throws IOException {
        output.write(b,offset,len);
    }
    
    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    /**
     * Flush failures are rethrown unchecked.
     */
    public void flush() {
        try {
            output.flush();
        } catch(Exception ex) {
            throw sneakyThrow(ex);
        } 
    }
    
    /**
     * The frame is an int length followed by the writer's buffer. An empty writer sends length 0,
     * which readRPacket answers with null. Flushing pushes the frame out at once.
     */
    public void writeWPacket( PacketWriter pw ) {
        try {
        	byte[] sendData = pw.os().toByteArray();
        	
        	int sendDataSize = sendData.length;
        	
            output.write( NetworkUtil.intToMem( sendDataSize ) );
            output.write( sendData );
            
            output.flush();
        } catch(Exception ex) {
            throw sneakyThrow(ex);
        }
    }    
    
    public abstract boolean isConnected();

    public String getIP() {
        return ip;
    }

    public void setIP(String name) {
        this.ip = name;
    }


    public boolean isOtherSessionSave() {
        return otherSessionSave;
    }


    public void setOtherSessionSave(boolean otherSessionSave) {
        this.otherSessionSave = otherSessionSave;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T {
        // The unchecked cast rethrows a checked exception unchanged; the return type exists only
        // so callers can write "throw".
        throw (T) t;
    }

}
