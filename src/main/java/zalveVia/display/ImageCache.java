package zalveVia.display;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import zalveVia.png.PngEncoder;

/**
 	Caches images in a temporary directory.
 */
public class ImageCache {
	/** The temporary directory used for saving images. */
	private String dir;
	
	/** A counter so images have unique names. */
	private int counter;
	
	/**
	 	Non-default constructor.
		@param tempDir The temporary directory to use.
	 */
	public ImageCache(String tempDir) {
		dir = tempDir;
	
		// tempDir must not be empty, since charAt(-1) would throw.
		if(dir.charAt(dir.length() - 1) != File.separatorChar)
			dir = dir + File.separator;
		
		counter = 0;
	}
	
	/**
	 	Resets the counter used for file names.
	 */
	public void resetCounter() {counter = 0;}
	
	/**
	 	Creates the directory if it doesn't exist.
	 */
	public void ensureDirectory() {
		// Check the temp directory
		File file = new File(dir);
		// mkdir creates only the last path level; if it fails, save returns null when the output
		// stream cannot be opened.
		if(!file.isDirectory()) file.mkdir();
	}
	
	/**
	 	Saves an image to the given directory, using a sequencial name.
		@param b The image to save.
		@param compressionLevel The compression level passed to the encoder.
		@return The image's name if the save succeeds, null otherwise.
	 */
	public String save(BufferedImage b, int compressionLevel) {
		ensureDirectory();
		
		File file;
		
		try {
			// FileNotFoundException is an IOException, so an unwritable directory also yields
			// null.
			file = new File(dir + nextFileName());
			new PngEncoder(compressionLevel).encode(b, new FileOutputStream(file));
			return file.getName();
		}		
		catch(IOException e) {
			return null;
		}
	}
	
	/**
	 	Loads an image from a name.
		@param name The image's name.
		@return The image, or null if the file failed to load.
	 */
	public BufferedImage loadImage(String name) {
		try {return ImageIO.read(new File(dir + name));}
		catch(IOException e) {return null;}
	}
	
	/**
		Returns the next available file name with '.png' as
		its extension.
		@return A file name.
	 */
	public String nextFileName() {
		ensureDirectory();
				
		// Scans forward past existing files; with 0000 and 0001 present and counter 0, this
		// returns 0002.
		int t = counter;
		File file = new File(dir + zeroPad(t, 4) + ".png");
		while(file.exists()) {
			file = new File(dir + zeroPad(++t, 4) + ".png");
		}
		// The counter is left on the returned number, so it is skipped next time only once the
		// file exists.
		counter = t;
		
		return zeroPad(t, 4) + ".png";
	}
	
	/**
		Pads a number with leading zeros up to the given
		number of digits. For example:
		zeroPad(10, 4) returns 0010.
		@param number The number to format.
		@param size The minimum length of the string to return.
		@return The formatted number as a string.
	 */
	private static String zeroPad(int number, int size) {
		// Start with the trivial case
		String s = number + "";
		
		// Add zeroes until long enough
		while(s.length() < size) {
			// Longer numbers are not truncated; zeroPad(12345, 4) gives 12345.
			s = "0" + s;
		}
		
		return s;
	}
}
