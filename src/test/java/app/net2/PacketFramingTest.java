/*
 * Checks the packet format by writing values with PacketWriter, framing them through PacketStream
 * into memory, and reading them back with PacketReader from the same bytes. A frame is a four-byte
 * big-endian length followed by the body, and readRPacket returns null for a length of 0 or 50001.
 */
package app.net2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.net.NetworkUtil;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PacketFramingTest {
    /**
     * Wraps in-memory streams in a PacketStream whose isConnected is overridden to return true,
     * since no socket is involved.
     */
    private static PacketStream stream(InputStream in, OutputStream out) {
        return new PacketStream(in, out, "127.0.0.1") {
            @Override
            public boolean isConnected() {
                return true;
            }
        };
    }

    @Test
    public void valuesRoundTripThroughOneFrame() {
        PacketWriter w = new PacketWriter();
        w.writeProtocol("pang.chat.ROOM_JOIN:3");
        w.writeInt(-7);
        w.writeString("안녕 chat");
        w.writeString(null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        stream(new ByteArrayInputStream(new byte[0]), out).writeWPacket(w);
        byte[] frame = out.toByteArray();
        // The length header counts only the body, so it equals the frame size minus its own four
        // bytes.
        assertEquals(frame.length - 4, NetworkUtil.memToInt(new byte[]{frame[0], frame[1], frame[2], frame[3]}));

        PacketReader r = stream(new ByteArrayInputStream(frame), null).readRPacket();
        assertEquals("pang.chat.ROOM_JOIN:3", r.readProtocol());
        assertEquals(-7, r.readInt());
        assertEquals("안녕 chat", r.readString());
        // A string written as null reads back as the empty string.
        assertEquals("", r.readString());
    }

    @Test
    public void longRoundTripsBigEndian() throws Exception {
        PacketWriter w = new PacketWriter();
        w.writeLong(0x0102030405060708L);
        // os() gives the body bytes with no header, so the first byte is the long's highest byte,
        // 1.
        byte[] bytes = w.os().toByteArray();
        assertEquals(1, bytes[0]);
        assertEquals(0x0102030405060708L, new PacketReader(bytes).readLong());
    }

    @Test
    public void frameSizeOutsideOneTo50000IsRefused() {
        assertNull(stream(new ByteArrayInputStream(NetworkUtil.intToMem(0)), null).readRPacket());
        assertNull(stream(new ByteArrayInputStream(NetworkUtil.intToMem(50001)), null).readRPacket());
    }
}
