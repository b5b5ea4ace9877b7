/*
 * Static helpers for a length-prefixed, big-endian byte protocol over sockets: opening timed
 * sockets, reading exact byte counts, and converting ints, longs and strings to and from byte
 * arrays. Reads loop until the requested count arrives, stop early when the shared STOP_REQUEST
 * flag is set, and fail at end of stream. Checked exceptions are rethrown unwrapped through
 * rethrow, so methods without a throws clause can still throw IOException.
 */
package app.net;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkUtil {

	private static String sizeUnits[] = { "B", "KB", "MB", "GB", "TB", "XB", "YB", "ZB" };

	public static final int BUFFER_SIZE = 0x800;
	public static final int INT_SIZE = 4;
	public static final int LONG_SIZE = 8;
	/**
	 * Shared stop flag read by the loops here and by BlockingList. It is volatile so a write from
	 * another thread is seen.
	 */
	public static volatile boolean STOP_REQUEST = false;
	public static Handler handler = null;

	public static void Debug(Throwable throwable) {
		 throwable.printStackTrace();
	}
	
	public static void Debug(String s) {
		System.out.println( s );
	}
	

	public static void Sleep(long l) {
		try {
			Thread.sleep(l);
		} catch (Exception exception) {
		}
	}

	public static String formatSize(long size, int n) {
		// 단위를 Byte 에서 3자리마다 나누고,
		// ex) KB, MB, GB
		// 자릿수를 n개로 유지함.

		double formatSize = size;
		String strFormatSize = "";
		int unit_idx = 0;
		String signStr = "";
		int digitCount = n;

		while (formatSize < 0) {
			formatSize = (formatSize * -1);
		}

		if (size < 0) {
			signStr = "-";
		} else {
			signStr = "";
		}

		// The threshold is 1000, not 1024, so the integer part always stays below 1000.
		while (formatSize >= 1000) {
			formatSize = formatSize / 1024;
			unit_idx++;
		}

		strFormatSize = "" + (long) (formatSize * 100) / 100d;

		// Example with n=4 and size=123456: the value 120.5625 KB becomes "120.56", the dot sits
		// at index 3 = n-1, so digitCount drops to 3 and the result is "120KB" with no trailing
		// dot. For 1536 the text "1.5" is padded to " 1.5", cut to 4 characters and trimmed to
		// "1.5KB".
		if (strFormatSize.indexOf(".") == digitCount - 1) {
			digitCount = digitCount - 1;
		} else if (strFormatSize.indexOf(".") > digitCount - 1) {
			digitCount = digitCount + 1;
		}

		while (strFormatSize.length() < n) {
			strFormatSize = " " + strFormatSize;
		}
		if (unit_idx >= sizeUnits.length) {
			strFormatSize = strFormatSize.substring(0, digitCount) + "?B";
		} else {
			strFormatSize = strFormatSize.substring(0, digitCount) + sizeUnits[unit_idx];
		}

		strFormatSize = strFormatSize.trim();
		return signStr + strFormatSize;
	}

	public static byte[] getNetworkData(InputStream inputstream, int i) {
		// The chunk buffer is the request size capped at 2048 bytes.
		byte buffer[] = new byte[i <= 2048 ? i : 2048];
		return getNetworkData(inputstream, i, buffer);
	}

	public static byte[] getNetworkData(InputStream inputstream, int i, byte buffer[])
	{

		try {
			byte data[] = new byte[i];
			int j = 0;
			do {
				// On a stop request the loop exits early, and the returned array keeps zero bytes
				// past what was read.
				if (STOP_REQUEST) {
					break;
				}
				int k = i - j;
				if (k > buffer.length) {
					k = buffer.length;
				}
				int l = inputstream.read(buffer, 0, k);
				// read gives -1 only at end of stream. A short read just continues the loop.
				if (l < 0) {
					throw new IOException("Read Zero!!!");
				}
				System.arraycopy(buffer, 0, data, j, l);
				j += l;
				if (j >= i) {
					break;
				}
			} while (true);
			// Clears the shared static handler after each completed or stopped read.
			if (handler != null) {
				handler = null;
			}
			return data;
		} catch(Throwable ex) {
			throw rethrow(ex);
		}
	}
	

	public static Socket getSocket(String host, int port, int timeout) {
		Socket socket = null;
		try {
			InetSocketAddress socketAddress = new InetSocketAddress(host, port);

			socket = new Socket();
			socket.connect(socketAddress, timeout);
			// The same timeout bounds later reads, and 0 removes both limits.
			socket.setSoTimeout(timeout);
		} catch (Throwable e) {
			throw rethrow(e);
		}

		return socket;
	}
		

	public static byte[] intToMem(int i) {
		byte bytes[] = new byte[INT_SIZE];
		for (int j = 0; j < INT_SIZE; j++) {
			// Big-endian: 0x01020304 yields {1, 2, 3, 4}.
			bytes[j] = (byte) (i >>> (INT_SIZE - 1 - j) * 8 & 0xff);
		}

		return bytes;
	}

	public static byte[] longToMem(long l) {
		byte bytes[] = new byte[LONG_SIZE];
		for (int i = 0; i < LONG_SIZE; i++) {
			bytes[i] = (byte) (int) (l >>> (LONG_SIZE - 1 - i) * 8 & 255L);
		}

		return bytes;
	}

	public static int memToInt(byte bytes[])
	{
		int i = 0;
		for (int j = 0; j < INT_SIZE; j++) {
			// Each byte is widened unsigned before shifting, so {0xFF, 0, 0, 0} rebuilds
			// 0xFF000000 as a negative int through overflow.
			i += (int) unsign(bytes[j]) << (INT_SIZE - 1 - j) * 8;
		}

		return i;
	}

	public static long memToLong(byte bytes[]) {
		long l = 0L;
		for (int i = 0; i < LONG_SIZE; i++) {
			l += unsign(bytes[i]) << (LONG_SIZE - 1 - i) * 8;
		}
		return l;
	}

	public static int rand(int i) {
		return randRange(0, i - 1);
	}

	public static int randRange(int i, int j) {
		// Both ends are inclusive: randRange(2, 4) returns 2, 3 or 4, and rand(i) returns 0 to
		// i-1.
		return i + (int) (Math.random() * (j - i + 1));
	}

	public static int readInt(InputStream inputstream) {
		byte bytes[] = getNetworkData(inputstream, INT_SIZE);
		return memToInt(bytes);
	}

	public static long readLong(InputStream inputstream) {
		byte bytes[] = getNetworkData(inputstream, LONG_SIZE);
		return memToLong(bytes);
	}


	public static String readString(InputStream inputstream) throws IOException {
		int i = memToInt(getNetworkData(inputstream, INT_SIZE));
		// A zero length gives "", which is also what writeString sends for null.
		if (i == 0) {
			return "";
		}

		// Lengths above 0x19000 are rejected before allocating. The bytes decode with the platform
		// default charset, as writeString encodes them.
		if (i > 0x19000) {
			throw new IOException("ReadString over Size");
		} else {
			byte bytes[] = getNetworkData(inputstream, i);
			return new String(bytes);
		}
	}

	public static long unsign(byte b) {
		long l = b;
		if (l < 0) {
			l += 256L;
		}
		return l;
	}

	public static byte[] getNetworkData(InputStream inputstream, int i, Handler handler) throws IOException {
		byte buffer[] = new byte[i <= 2048 ? i : 2048];
		return getNetworkData(inputstream, i, buffer, handler);
	}

	/**
	 * Same loop as the buffer overload, but IOException is declared instead of rethrown and the
	 * static handler is not cleared.
	 */
	public static byte[] getNetworkData(InputStream inputstream, int i, byte buffer[], Handler handler)
	throws IOException
	{
		byte data[] = new byte[i];
		int j = 0;
		do {
			if (STOP_REQUEST) {
				break;
			}
			int k = i - j;
			if (k > buffer.length) {
				k = buffer.length;
			}
			int l = inputstream.read(buffer, 0, k);
			if (l < 0) {
				throw new IOException("Read Zero!!!");
			}
			System.arraycopy(buffer, 0, data, j, l);
			j += l;
			if (j >= i) {
				break;
			}
		} while (true);
		return data;
	}
	
	public static void writeInt(OutputStream outputstream, int i)
	{
		try {
			outputstream.write(intToMem(i));
		} catch(Throwable ex) {
			throw rethrow(ex);
		}
	}

	public static void writeLong(OutputStream outputstream, long l) throws IOException {
		outputstream.write(longToMem(l));
	}

	public static void writeString(OutputStream outputstream, String s) throws IOException {
		if (s == null) {
			outputstream.write(intToMem(0));
			return;
		} else {
			// The prefix counts encoded bytes, not characters, so multibyte text round-trips only
			// when both ends share the default charset.
			byte bytes[] = s.getBytes();
			outputstream.write(intToMem(bytes.length));
			outputstream.write(bytes);
			return;
		}
	}

	// Rethrows the original exception without wrapping it, even if it is checked.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
	
}
