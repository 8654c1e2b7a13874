/*
 * Runs BrushSetLoader on its own daemon thread over files built by AbrBytes, collecting brush
 * image names, errors and per-file results through a listener. The tests check the decoded brush
 * sizes, the pixel values of run-length data, and that malformed or missing files end in failure
 * with the expected errors. Brush images are read back from an ImageCache in a LoaderTestImages
 * folder.
 */
package zalveVia.display;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

class BrushSetLoaderTest {
	private final ImageCache cache = new ImageCache("LoaderTestImages");
	private final List<String> brushes = new Vector<>(), errors = new Vector<>();
	/**
	 * Synchronized and concurrent collections, because the loader thread writes them while the
	 * test thread polls.
	 */
	private final Map<String, Boolean> done = new ConcurrentHashMap<>();
	
	/** Runs the loader thread on the files, as the viewer does, until each is done. */
	private void load(File... files) throws Exception {
		BrushSetLoader loader = new BrushSetLoader(new LoadListener() {
			public void onFileStart(String path) {}
			public void onFileDone(String path, boolean success) {done.put(path, success);}
			public void onBrushImage(String name) {brushes.add(name);}
			public void onPreviewImage(String name) {}
			public void setProgress(int progress) {}
			public void logInfo(String info) {}
			public void showStatus(String status) {}
			public void showError(String error) {errors.add(error);}
		}, new DisplaySettings(), cache);
		Thread thread = new Thread(loader);
		thread.setDaemon(true);
		thread.start();
		// Files are queued after the thread starts, as the viewer queues them.
		for(File f : files) loader.queueFile(f.getPath());
		long end = System.currentTimeMillis() + 20000;
		while(done.size() < files.length && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(files.length, done.size(), "files done");
	}
	
	private String sizes() {
		StringBuilder s = new StringBuilder();
		for(String name : brushes) {
			BufferedImage b = cache.loadImage(name);
			s.append(b.getWidth()).append('x').append(b.getHeight()).append(' ');
		}
		return s.toString().trim();
	}
	
	@Test
	void eachVersionReadsItsBrushes() throws Exception {
		File dir = Files.createTempDirectory("abr").toFile();
		byte[][] a = AbrBytes.rows(12, 7), b = AbrBytes.rows(9, 10);
		File[] files = {
			AbrBytes.write(dir, "v1", AbrBytes.v12(1, AbrBytes.computed(1, 20, 100, 0, 50), AbrBytes.sampled(1, a, false))),
			AbrBytes.write(dir, "v2", AbrBytes.v12(2, AbrBytes.sampled(2, a, true), AbrBytes.computed(2, 16, 50, 45, 0))),
			AbrBytes.write(dir, "v6-1", AbrBytes.v6(1, true, a, b)),
			AbrBytes.write(dir, "v6-2", AbrBytes.v6(2, false, b, a))};
		load(files);
		for(File f : files) assertTrue(done.get(f.getPath()), f.getName() + ": " + errors);
		// Eight brushes in file order: v1's computed 20 gives 20x20 and its sample 12x7, v2's
		// sample 12x7 and computed 16 gives 16x16, and each v6 file gives its samples in the order
		// passed.
		assertEquals("20x20 12x7 12x7 16x16 12x7 9x10 9x10 12x7", sizes());
	}
	
	@Test
	void runLengthDataDecodesBothRunKinds() throws Exception {
		byte[][] rows = AbrBytes.rows(20, 6);
		load(AbrBytes.write(Files.createTempDirectory("abr").toFile(), "rle", AbrBytes.v6(1, true, rows)));
		BufferedImage image = cache.loadImage(brushes.get(0));
		for(int y = 0; y < 6; ++y)
			for(int x = 0; x < 20; ++x)
				assertEquals(rows[y][x] & 0xff, image.getRGB(x, y) >>> 24, x + "," + y);
	}
	
	@Test
	void unreadableFilesEndInAnError() throws Exception {
		File dir = Files.createTempDirectory("abr").toFile();
		byte[] sample = AbrBytes.sampled(2, AbrBytes.rows(8, 8), true);
		byte[] file = AbrBytes.v12(2, sample);
		// wide starts as a copy of file; only the byte changed below sets it apart.
		byte[] wide = AbrBytes.v12(2, sample);
		// The bounds' right edge, before depth, flag, 8 row lengths and 44 bytes of runs: 16 wide, not 8
		wide[wide.length - 64] = 16;
		File[] files = {
			AbrBytes.write(dir, "unknown", new AbrBytes().s(9, 1).i(0, 0).get()),
			AbrBytes.write(dir, "truncated", java.util.Arrays.copyOf(file, file.length - 20)),
			AbrBytes.write(dir, "wide", wide),
			new File(dir, "missing.abr"),
			// A count of two over one brush, and a section cut off before its size
			AbrBytes.write(dir, "count", new AbrBytes().s(1, 2).b(AbrBytes.computed(1, 20, 100, 0, 50)).get()),
			AbrBytes.write(dir, "cut", java.util.Arrays.copyOf(AbrBytes.v6(1, false, AbrBytes.rows(4, 4)), 12))};
		// Errors are checked in the order the files were queued; missing.abr and count need only
		// fail, so their messages at indexes 3 and 4 are not checked.
		load(files);
		for(File f : files) assertFalse(done.get(f.getPath()), f.getName());
		assertEquals(6, errors.size(), errors.toString());
		assertTrue(errors.get(0).contains("Unknown brush set file version"));
		assertTrue(errors.get(1).contains("past the end of the file"));
		assertTrue(errors.get(2).contains("shorter than its bounds"));
		assertTrue(errors.get(5).contains("Unexpected end of file"));
	}
}
