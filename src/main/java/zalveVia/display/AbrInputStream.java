package zalveVia.display;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 	Reads big-endian values from a brush set file.
 */
public class AbrInputStream extends BufferedInputStream {
	/**
	 * Buffering lets the many small fixed-size reads below avoid one file system call each.
	 */
	public AbrInputStream(InputStream in) {super(in);}
	
	public String readString(int length) throws IOException{
		// Decodes with the platform default charset, so length counts bytes, not characters.
		return new String(readFully(new byte[length]));
	}
	
	public int readInt() throws IOException{
		return bytesToInt(readFully(new byte[4]));
	}
	
	public short readShort() throws IOException{
		return bytesToShort(readFully(new byte[2]));
	}
	
	public byte readByte() throws IOException {
		return readFully(new byte[1])[0];
	}
	
	/**
		Fills the array from the file.
		@param bytes The array to fill.
		@return The filled array.
		@throws EOFException If the file ends first.
	 */
	private byte[] readFully(byte[] bytes) throws IOException {
		// readNBytes returns less than the requested count only at end of file, so a short count
		// becomes an EOFException instead of a partly filled array.
		if(this.readNBytes(bytes, 0, bytes.length) < bytes.length) throw new EOFException("Unexpected end of file.");
		return bytes;
	}
	
	/**
		Converts bytes to an int.
		@param bytes The bytes to convert.
	 */
	public static int bytesToInt(byte[] bytes) {
		// Each byte is lifted to 0..255 before shifting so sign extension cannot set high bits;
		// bytes 00 00 01 FF give 511.
		return (((bytes[0] < 0 ? bytes[0] + 256 : bytes[0]) << 8 | (bytes[1] < 0 ? bytes[1] + 256 : bytes[1])) << 8 |
				(bytes[2] < 0 ? bytes[2] + 256 : bytes[2])) << 8 | (bytes[3] < 0 ? bytes[3] + 256 : bytes[3]);
	}
	
	/**
		Converts bytes to a short.
		@param bytes The bytes to convert.
	 */
	public static short bytesToShort(byte[] bytes) {
		// The cast keeps values above 32767 negative; bytes FF FE give -2.
		return (short) ((bytes[0] < 0 ? bytes[0] + 256 : bytes[0]) << 8 | (bytes[1] < 0 ? bytes[1] + 256 : bytes[1]));
	}
	
	
}
