package zalveVia.png;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 	Writes images as 8-bit RGBA PNG files, deflated at a chosen level.
 */
public class PngEncoder {
	/** The deflate level: 9 smallest, 1 fastest, -1 the default. */
	private int level;
	
	/**
	 	Non-default constructor.
		@param level The deflate level.
	 */
	public PngEncoder(int level) {this.level = level;}
	
	/**
	 	Writes an image as a PNG file and closes the stream.
		@param image The image to write.
		@param stream The stream to write to.
		@throws IOException If the stream cannot be written.
	 */
	public void encode(BufferedImage image, OutputStream stream) throws IOException {
		int w = image.getWidth(), h = image.getHeight();
		
		// Each row: filter type 0, then R, G, B, A for each pixel
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		Deflater deflater = new Deflater(level);
		DeflaterOutputStream deflated = new DeflaterOutputStream(pixels, deflater);
		// One filter byte, then four bytes a pixel: a 506-pixel row is 1 + 506 × 4 = 2025 bytes.
		byte[] row = new byte[1 + w * 4];
		for(int y = 0; y < h; ++y) {
			for(int x = 0; x < w; ++x) {
				int argb = image.getRGB(x, y);
				// The byte cast keeps the low 8 bits, so each shift picks one channel.
				row[1 + x * 4] = (byte) (argb >> 16);
				row[2 + x * 4] = (byte) (argb >> 8);
				row[3 + x * 4] = (byte) argb;
				// Alpha is the top byte of ARGB and goes last, as RGBA wants.
				row[4 + x * 4] = (byte) (argb >> 24);
			}
			deflated.write(row);
		}
		deflated.close();
		// end frees the deflater's native memory; close does not, since the deflater was passed
		// in.
		deflater.end();
		
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(header);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] {8, 6, 0, 0, 0}); // depth 8, RGBA, deflate, no filter set, not interlaced
		
		DataOutputStream out = new DataOutputStream(stream);
		try {
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			writeChunk(out, "IHDR", header.toByteArray());
			// All rows go into one IDAT chunk, so the whole deflated image is held in memory
			// first.
			writeChunk(out, "IDAT", pixels.toByteArray());
			writeChunk(out, "IEND", new byte[0]);
		}
		finally {
			// The caller's stream is closed even when a write fails.
			out.close();
		}
	}
	
	/**
	 	Writes one chunk: length, type, data and CRC.
	 */
	private static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		// The CRC covers type and data but not the length; the cast keeps its low 32 bits.
		out.writeInt((int) crc.getValue());
	}
}
