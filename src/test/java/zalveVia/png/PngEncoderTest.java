/*
 * Checks that PngEncoder closes its output stream, writes a PNG that ImageIO reads back with every
 * pixel and alpha value intact, and yields no more bytes at level 9 than at level 1.
 */
package zalveVia.png;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class PngEncoderTest {
	/**
	 * A one-element array lets the anonymous stream subclass set a flag it could not assign as a
	 * captured local; encode resets it before each call.
	 */
	private static final boolean[] closed = new boolean[1];
	
	private static byte[] encode(BufferedImage image, int level) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream() {
			public void close() {closed[0] = true;}
		};
		closed[0] = false;
		new PngEncoder(level).encode(image, out);
		assertTrue(closed[0], "stream closed");
		return out.toByteArray();
	}
	
	@Test
	void pngKeepsPixelsAndAlphaAndLevelsOrderSizes() throws Exception {
		BufferedImage image = new BufferedImage(150, 90, BufferedImage.TYPE_INT_ARGB);
		for(int y = 0; y < 90; ++y)
			for(int x = 0; x < 150; ++x) image.setRGB(x, y, (x * 17 % 256) << 24 | x * y % 251 << 16 | y << 8 | x % 7);
		byte[] smallest = encode(image, 9), fastest = encode(image, 1);
		// Level -1 is used only for the round trip, while the size comparison uses levels 9 and 1.
		BufferedImage back = ImageIO.read(new ByteArrayInputStream(encode(image, -1)));
		for(int y = 0; y < 90; ++y)
			for(int x = 0; x < 150; ++x) assertEquals(image.getRGB(x, y), back.getRGB(x, y), x + "," + y);
		assertTrue(smallest.length <= fastest.length, smallest.length + " > " + fastest.length);
	}
}
