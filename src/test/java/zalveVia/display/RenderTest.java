/*
 * Tests for brush rendering, preview framing, contact-sheet layout and cache naming, each checking
 * exact pixel values or file names that the display classes produce. The computed helper builds a
 * brush with diameter 40 and height 40, varying only width, roundness, angle and hardness, and the
 * alpha helper reads a pixel's opacity, so most shape assertions reduce to a point expected inside
 * or outside the shape. The sheet and cache tests write into fresh temporary directories, so files
 * from earlier runs cannot shift the counted names.
 */
package zalveVia.display;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class RenderTest {
	/**
	 * The unsigned shift keeps the top byte as 0 to 255; a signed shift would make any alpha of
	 * 128 or more negative.
	 */
	private static int alpha(BufferedImage image, int x, int y) {return image.getRGB(x, y) >>> 24;}
	
	private static BufferedImage computed(int width, int roundness, int angle, int hardness) {
		ComputedBrush brush = new ComputedBrush();
		brush.setDiameter((short) 40);
		brush.setWidth(width);
		brush.setHeight(40);
		brush.setRoundness((short) roundness);
		brush.setAngle((short) angle);
		brush.setHardness((short) hardness);
		return brush.render(Color.BLACK);
	}
	
	@Test
	void brushesRenderTheirShapeAsAlpha() {
		// A hard round brush is expected to be fully opaque at (30,20), 10 pixels right of
		// (20,20), and empty near the corner at (2,2).
		BufferedImage hard = computed(40, 100, 0, 100);
		assertEquals(255, alpha(hard, 30, 20));
		assertEquals(0, alpha(hard, 2, 2));
		// Hardness 0 is expected to give about half opacity at that same point, 127 within a
		// tolerance of 3.
		assertEquals(127, alpha(computed(40, 100, 0, 0), 30, 20), 3);
		// Roundness 50 squashes the shape vertically, so 15 pixels to the right stays opaque while
		// 15 pixels down is empty; an angle of 90 swaps the two results.
		BufferedImage flat = computed(40, 50, 0, 100);
		assertEquals(255, alpha(flat, 35, 20));
		assertEquals(0, alpha(flat, 20, 35));
		BufferedImage turned = computed(40, 50, 90, 100);
		assertEquals(0, alpha(turned, 35, 20));
		assertEquals(255, alpha(turned, 20, 35));
		// Widening to 60 is expected to leave (45,20) opaque, 15 pixels right of the horizontal
		// middle at 30.
		assertEquals(255, alpha(computed(60, 100, 0, 100), 45, 20));
		
		SampledBrush sampled = new SampledBrush();
		sampled.setWidth(2);
		sampled.setHeight(2);
		// Bytes are read row by row at index y*width+x and become the alpha over the given color,
		// so 128 at (1,0) gives 0x80 over red and 7 at (1,1) gives 0x07.
		sampled.setPixels(new byte[] {0, (byte) 128, (byte) 255, 7});
		BufferedImage b = sampled.render(Color.RED);
		assertEquals(0x80ff0000, b.getRGB(1, 0));
		assertEquals(0xffff0000, b.getRGB(0, 1));
		assertEquals(0x07ff0000, b.getRGB(1, 1));
	}
	
	@Test
	void previewsShowDimensionTextOnlyWhenAsked() {
		SampledBrush brush = new SampledBrush();
		brush.setWidth(20);
		brush.setHeight(10);
		// A 20 by 10 brush gets a 100 by 75 preview filled with the background color; dimension
		// text adds rows below 75, where the test counts pixels that differ from blue.
		BufferedImage b = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
		DisplaySettings options = new DisplaySettings();
		options.setBackgroundColor(Color.BLUE);
		options.setShowDimensions(false);
		BufferedImage plain = brush.renderPreview(b, options);
		assertEquals(100, plain.getWidth());
		assertEquals(75, plain.getHeight());
		assertEquals(Color.BLUE.getRGB(), plain.getRGB(0, 0));
		
		options.setShowDimensions(true);
		BufferedImage text = brush.renderPreview(b, options);
		assertTrue(text.getHeight() > 80);
		int dark = 0;
		for(int y = 75; y < text.getHeight(); ++y)
			for(int x = 0; x < 100; ++x) if(text.getRGB(x, y) != Color.BLUE.getRGB()) dark++;
		assertTrue(dark > 10, "text pixels: " + dark);
	}
	
	@Test
	void contactSheetLaysPreviewsInColumnsThatFit() throws Exception {
		ImageCache cache = new ImageCache(Files.createTempDirectory("sheet").toString());
		Vector<String> names = new Vector<>();
		for(int i = 0; i < 7; ++i) {
			// Each of the seven 100 by 75 previews is tagged by a distinct color in its top-left
			// pixel, so the test can find where each one lands.
			BufferedImage p = new BufferedImage(100, 75, BufferedImage.TYPE_INT_ARGB);
			p.setRGB(0, 0, 0xff000000 | i * 30);
			names.add(cache.save(p, -1));
		}
		DisplaySettings options = new DisplaySettings();
		options.setMaxSetWidth(306);
		BufferedImage sheet = SetImageBuilder.buildContactSheet(names, options, cache);
		// The sizes imply a 1 pixel border per cell: three columns give 3*101+1=304, under 306,
		// and seven previews need three rows, 3*76+1=229. Filling goes row by row, so preview 6
		// starts row 2 and preview 5 ends row 1 at column 2.
		assertEquals(304, sheet.getWidth());
		assertEquals(229, sheet.getHeight());
		assertEquals(0xff000000 | 6 * 30, sheet.getRGB(1, 2 * 76 + 1));
		assertEquals(0xff000000 | 5 * 30, sheet.getRGB(2 * 101 + 1, 76 + 1));
		
		// A limit of 100 cannot hold even one 101+1 column, and an empty list has nothing to lay
		// out; both are expected to give a sheet 1 pixel wide.
		options.setMaxSetWidth(100);
		assertEquals(1, SetImageBuilder.buildContactSheet(names, options, cache).getWidth());
		assertEquals(1, SetImageBuilder.buildContactSheet(new Vector(), options, cache).getWidth());
	}
	
	@Test
	void cacheNamesCountUpAndSkipExistingFiles() throws Exception {
		File dir = Files.createTempDirectory("cache").toFile();
		ImageCache cache = new ImageCache(dir.getPath());
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		// Names are zero-padded four-digit counters that skip existing files; after resetCounter
		// the next name is 0005, since 0000 to 0004 already exist.
		assertEquals("0000.png", cache.save(image, 1));
		assertEquals("0001.png", cache.save(image, 1));
		new File(dir, "0003.png").createNewFile();
		assertEquals("0002.png", cache.save(image, 1));
		assertEquals("0004.png", cache.save(image, 1));
		cache.resetCounter();
		assertEquals("0005.png", cache.save(image, 1));
	}
}
