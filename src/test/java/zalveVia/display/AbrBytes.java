/*
 * Writes big-endian shorts, ints and raw bytes into a growing buffer, and offers static builders
 * for whole brush set files. samples lays out pixel rows raw or run-length coded; computed and
 * sampled put a brush body behind a leading short and its length; v12 and v6 assemble whole files
 * from those pieces, and write saves the bytes to disk.
 */
package zalveVia.display;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 	Builds brush set (.abr) file bytes in the layouts BrushSetLoader reads.
 */
public class AbrBytes {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);
	
	/**
	 * Each call returns this, so a layout such as s(0, 0, h, w).i(...) builds in one expression;
	 * shorts take two bytes and ints four.
	 */
	public AbrBytes s(int... values) throws IOException {for(int v : values) out.writeShort(v); return this;}
	public AbrBytes i(int... values) throws IOException {for(int v : values) out.writeInt(v); return this;}
	public AbrBytes b(byte[] values) throws IOException {out.write(values); return this;}
	public byte[] get() {return bytes.toByteArray();}
	
	/** Rows of w x h alpha values: even rows one value (a repeat run), odd rows a ramp (a literal run). */
	public static byte[][] rows(int w, int h) {
		byte[][] r = new byte[h][w];
		for(int y = 0; y < h; ++y)
			for(int x = 0; x < w; ++x) r[y][x] = (byte) (y % 2 == 0 ? 200 : x * 255 / w);
		return r;
	}
	
	/** The pixel data and compression flag, with row lengths when compressed (w at most 128). */
	static byte[] samples(byte[][] rows, boolean rle) throws IOException {
		AbrBytes lengths = new AbrBytes(), data = new AbrBytes();
		for(byte[] row : rows) {
			boolean flat = rle;
			// flat starts false when rle is off, so raw rows never take the repeat branch.
			for(byte v : row) flat &= v == row[0];
			if(!rle) data.b(row);
			else if(flat) data.b(new byte[] {(byte) (1 - row.length), row[0]});
			else data.b(new byte[] {(byte) (row.length - 1)}).b(row);
			// A repeat run is a header of 1 - n (for n = 40, -39) and the value, 2 bytes; a
			// literal run is n - 1 and the n bytes, n + 1 in all; both headers fit a byte only
			// while n is at most 128.
			lengths.s(flat ? 2 : row.length + 1);
		}
		// The flag byte, then the row lengths only when compressed, then the row data.
		return new AbrBytes().b(new byte[] {(byte) (rle ? 1 : 0)}).b(rle ? lengths.get() : new byte[0]).b(data.get()).get();
	}
	
	public static byte[] computed(int version, int diameter, int roundness, int angle, int hardness) throws IOException {
		AbrBytes body = new AbrBytes().i(0).s(25);
		// Version 2 adds a name: its character count as an int, then its UTF-16BE characters.
		if(version == 2) body.i(4).b("Soft".getBytes("UTF-16BE"));
		body.s(diameter, roundness, angle, hardness);
		return new AbrBytes().s(1).i(body.get().length).b(body.get()).get();
	}
	
	public static byte[] sampled(int version, byte[][] rows, boolean rle) throws IOException {
		int h = rows.length, w = rows[0].length;
		AbrBytes body = new AbrBytes().i(0).s(25);
		if(version == 1) body.b(new byte[] {1});
		else body.i(3).b("Dot".getBytes("UTF-16BE")).b(new byte[1]);
		// The bounds 0, 0, h, w come twice, as shorts and then as ints, before depth 8 and the
		// samples.
		body.s(0, 0, h, w).i(0, 0, h, w).s(8).b(samples(rows, rle));
		return new AbrBytes().s(2).i(body.get().length).b(body.get()).get();
	}
	
	/** A version 1 or 2 file. */
	public static byte[] v12(int version, byte[]... brushes) throws IOException {
		AbrBytes file = new AbrBytes().s(version, brushes.length);
		for(byte[] brush : brushes) file.b(brush);
		return file.get();
	}
	
	/** A version 6 file of the given subversion. */
	public static byte[] v6(int sub, boolean rle, byte[][]... samples) throws IOException {
		AbrBytes section = new AbrBytes();
		for(byte[][] rows : samples) {
			int h = rows.length, w = rows[0].length;
			AbrBytes body = new AbrBytes().b(new byte[37]);
			if(sub == 1) body.s(0, 0, h, w, 0).i(0, 0, h, w);
			else body.b(new byte[264]).i(0, 0, h, w);
			body.s(8).b(samples(rows, rle));
			int length = body.get().length;
			// Each body is padded to a multiple of four, so a length of 101 takes (4 - 1) % 4 = 3
			// bytes and a multiple of four takes none; subversion 2 adds 8 more.
			section.i(length).b(body.get()).b(new byte[(sub == 2 ? 8 : 0) + (4 - length % 4) % 4]);
		}
		// Version 6 and the subversion, the 8BIMsamp tag, then the section length, so a reader can
		// bound the section.
		return new AbrBytes().s(6, sub).b("8BIMsamp".getBytes("US-ASCII")).i(section.get().length).b(section.get()).get();
	}
	
	public static File write(File dir, String name, byte[] content) throws IOException {
		File file = new File(dir, name);
		Files.write(file.toPath(), content);
		return file;
	}
}
