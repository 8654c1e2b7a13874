package zalveVia.display;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

/**
 	Opens and interprets Photoshop brush set (.abr) files.
 	Supports the file versions 1, 2, and 6.
 */
public class BrushSetLoader implements Runnable {
	private LoadListener listener;
	
	/** The open file, or null. */
	private FileInputStream fileStream;
	
	/** The stream of bytes to read from. */
	private AbrInputStream reader;
	
	/** Current user display settings. */
	private DisplaySettings options;
	
	/** Image saver. */
	private ImageCache imageSaver;
	
	/** Files waiting to be opened. */
	private Vector pendingFiles;
	
	/** Indicates whether the loader should be working on anything. */
	private boolean running;
	
	/**
	 	Non-default constructor.
	 	@param listener The delegate.
		@param options Contains user preferences for the display.
		@param imageSaver Image saver for use with ABR images.
	 */
	public BrushSetLoader(LoadListener listener, DisplaySettings options, ImageCache imageSaver) {
		this.listener = listener;
		this.fileStream = null;
		this.reader = null;
		this.options = options;
		this.imageSaver = imageSaver;
		this.pendingFiles = new Vector();
		this.running = true;
	}
	
	/**
	 	Queues a file for opening.
		@param path A file's absolute path.
	 */
	public void queueFile(String path) {pendingFiles.add(path);}
	
	/**
		Runs the brush set loader.
	 */
	public void run() {
		String path;
		
		// Polls every half second and drains the whole queue before sleeping again.
		while(running) {
			// Sleep briefly between checks for queued files
			try {Thread.sleep(500);}
			catch(InterruptedException e) {}
			
			// Vector's synchronized add and remove let queueFile be called from another thread
			// while this loop drains the queue.
			while(this.pendingFiles.size() > 0) {
				path = (String) pendingFiles.remove(0);
				listener.onFileStart(path);
				
				listener.showStatus("Opening file...");
				// Every path ends in exactly one onFileDone call, and a failed read still closes
				// the file.
				if(openFile(path)) {
					
					listener.showStatus("Reading file...");
					if(readFile()) {
						
						listener.showStatus("Closing file...");
						if(closeFile()) listener.onFileDone(path, true);
						else listener.onFileDone(path, false);
					}
					else {closeFile(); listener.onFileDone(path, false);}
				}
				else listener.onFileDone(path, false);
			}
		}
	}
	
	/**
		Opens a file with the given path.
		@param path The file's path.
		@return True if the file was opened successfully, false otherwise.
	 */
	public boolean openFile(String path) {
		try{
			// Both fields are replaced for each file, so a file must be closed before the next
			// openFile overwrites them.
			fileStream = new FileInputStream(path);
			reader = new AbrInputStream(fileStream);
			return true;
		}
		catch(FileNotFoundException e) {
			listener.showError("Could not open file. " + e.getMessage());
			return false;
		}	
	}
	
	/**
		Closes the current file;
		@return True if the file was successfully closed, false otherwise.
	 */
	public boolean closeFile() {
		try {
			fileStream.close();
			reader.close();
			return true;
		}
		catch(IOException e) {
			listener.showError("Could not close file. " + e.getMessage());
			return false;
		}
	}
	
	/**
		Reads the version and then the brushes of the open file.
		@return True if the file could be read, false otherwise.
	 */
	public boolean readFile() {
		// reader stays null until the first successful openFile.
		if(reader == null) return false;
		
		short version = 1;
		short subversion = 1;
		
		// Read the version and subversion
		try {
			// Only version 6 stores a subversion short here; versions 1 and 2 continue directly
			// with the brush count.
			version = reader.readShort();
			listener.logInfo("ABR File Version: " + version);
			if(version == 6) {
				subversion = reader.readShort();
				listener.logInfo("ABR File Subversion: " + subversion);
			}
		}
		catch(IOException e) {
			listener.showError("Could not read from file. " + e.getMessage());
			return false;
		}
		
		try {
			switch(version) {
				case 6:
					readSamples(subversion);
					break;
				case 1:
					readBrushes(version);
					break;
				case 2:
					readBrushes(version);
					break;
				default:
					listener.showError("Unknown brush set file version.");
					return false;
			}
			return true;
		}
		catch(Throwable t) {
			listener.showError("File contents in unexpected format. The file may be corrupted. " + t.getMessage());
			return false;
		}
	}
	
	/**
		Reads .ABR file contents of version 1 or 2.
	 */
	private boolean readBrushes(short version) throws IOException {
		// 1 - 2 bytes: Number of brushes (count)
		short count = reader.readShort();
		listener.logInfo("Brush Count: " + count);
		
		short type = 0; //computed or sampled
		
		for(int i = 0; i < count; ++i) {
			// Scales to 0..1000 rather than a percentage; count 4 at i 3 gives 750. A count of
			// zero or less skips the loop, so it never divides by zero.
			listener.setProgress((int) (10f * 100 / count * i));
			
			// 4 - 2 bytes: Type of brush
			listener.logInfo("-------------------------");
			listener.showStatus("Extracting Brush Data");
			listener.logInfo("Brush Number: " + (i + 1));
			// Types other than 1 and 2 produce no image.
			type = reader.readShort();
			listener.logInfo("Brush Type: " + type);
			
			// 5 - 4 bytes: Brush size
			int byteCount = reader.readInt();
			listener.logInfo("Brush Byte Count: " + byteCount);
			
			// Type 1 is a computed brush, type 2 a sampled brush
			if(type == 1) {
				listener.logInfo("Constructing Computed Brush...");
				ComputedBrush cb = new ComputedBrush();
				cb.setType(type);
				cb.setByteCount(byteCount);
				
				// 9 - 4 bytes: Miscellaneous
				cb.setMiscellaneous(reader.readInt());
				listener.logInfo("Miscellaneous: " + cb.getMiscellaneous());
				
				// 10 - 2 bytes: Brush spacing
				cb.setSpacing(reader.readShort());
				listener.logInfo("Spacing: " + cb.getSpacing());
				
				if(version == 1) {
					// Version 1 stores no name, so a fixed placeholder is used.
					cb.setNameLength(8); // 8 characters
					cb.setName("Untitled");
				}
				if(version == 2) {
					// 11 - 4 bytes: Brush name length (count)
					cb.setNameLength(reader.readInt());
					listener.logInfo("Name Length: " + cb.getNameLength());
					// Checked before allocating, and widened to long so a huge length cannot
					// overflow when doubled.
					requireAvailable((long) cb.getNameLength() * 2);
					// 12 - Length * 2 bytes: Brush name (select length from
					// the previous field)
					cb.setName(stripNulls(reader.readString(cb.getNameLength() * 2))); 
					listener.logInfo("Name: " + cb.getName());
				}
				
				// 13 - 2 bytes: Brush diameter
				cb.setDiameter(reader.readShort());
				listener.logInfo("Diameter: " + cb.getDiameter());
				
				// 14 - 2 bytes: Brush roundness
				cb.setRoundness(reader.readShort());
				listener.logInfo("Roundness: " + cb.getRoundness());
								
				// 15 - 2 bytes: Brush angle
				cb.setAngle(reader.readShort());
				listener.logInfo("Angle: " + cb.getAngle());
				
				// 16 - 2 bytes: Brush hardness
				cb.setHardness(reader.readShort());
				listener.logInfo("Hardness: " + cb.getHardness());
				
				// Set the width and height
				cb.setWidth(cb.getDiameter());
				cb.setHeight(cb.getDiameter());
				listener.logInfo("Brush Width: " + cb.getWidth());
				listener.logInfo("Brush Height: " + cb.getHeight());
				
				listener.showStatus("Generating Brush Image");
				BufferedImage b = cb.render(options.getForegroundColor());
				
				// Save the buffered image
				listener.showStatus("Saving Brush Image");
				String fileName = imageSaver.save(b, options.getCompressionLevel());
				listener.onBrushImage(fileName);
				
				listener.showStatus("Generating Preview Image");
				String preview= imageSaver.save(cb.renderPreview(b, this.options), options.getCompressionLevel());
				listener.onPreviewImage(preview);
			}
			else if(type == 2) {
				listener.logInfo("Constructing Sampled Brush...");
				SampledBrush sb = new SampledBrush();
				sb.setType(type);
				sb.setByteCount(byteCount);
				
				// 9 - 4 bytes: Miscellaneous
				sb.setMiscellaneous(reader.readInt());
				listener.logInfo("Miscellaneous: " + sb.getMiscellaneous());
				
				// 10 - 2 bytes: Brush spacing
				sb.setSpacing(reader.readShort());
				listener.logInfo("Spacing: " + sb.getSpacing());
				
				if(version == 1) {
					// 11 - 1 byte: Antialiasing
					sb.setAntialiasing(reader.readByte());
					listener.logInfo("Antialiasing: " + sb.getAntialiasing());
					
					sb.setNameLength(8); // 8 characters
					sb.setName("Untitled");
				}
				if(version == 2) {
					// 11 - 4 bytes: Brush name length (count)
					sb.setNameLength(reader.readInt());
					listener.logInfo("Name Length: " + sb.getNameLength());
					requireAvailable((long) sb.getNameLength() * 2);
					// 12 - Length * 2 bytes: Brush name (select length from
					// the previous field)
					sb.setName(stripNulls(reader.readString(sb.getNameLength() * 2))); 
					listener.logInfo("Name: " + sb.getName());
					
					// Unknown byte
					reader.readByte();
				}
				
				// 13 - 8 bytes: Brush bounds (short version)
				short top = reader.readShort();
				short left = reader.readShort();
				short bottom = reader.readShort();
				short right = reader.readShort();
				listener.logInfo("Short Bounds (T,L,B,R): (" + top + "," +  left + "," + bottom + "," + right + ")");
				
				// 14 - 16 bytes: Brush bounds (long version)
				int longTop = reader.readInt();
				int longLeft = reader.readInt();
				int longBottom = reader.readInt();
				int longRight = reader.readInt();
				listener.logInfo("Long Bounds (T,L,B,R): (" + longTop + "," +  longLeft + "," + longBottom + "," + longRight + ")");
				
				// Set the width and height
				sb.setWidth(Math.abs(longRight - longLeft));
				sb.setHeight(Math.abs(longBottom - longTop));
				listener.logInfo("Brush Width: " + sb.getWidth());
				listener.logInfo("Brush Height: " + sb.getHeight());
				
				// 15 - 2 bytes: Brush depth
				sb.setBitDepth(reader.readShort());
				listener.logInfo("Bit Depth: " + sb.getBitDepth());
				
				// 16 - 1 byte: Brush compression (non-zero == compressed,
				// 00 == uncompressed)
				sb.setCompression(reader.readByte());
				listener.logInfo("Compression: " + sb.getCompression());
				
				if(sb.getCompression() != 0) {
					// This sample is compressed
					
					// Calculate the size of the compressed data
					int totalLength = 0;
					// One two-byte row length is stored for each row.
					requireAvailable(2L * sb.getHeight());
					for(int j = 0; j < sb.getHeight(); ++j)
						totalLength += reader.readShort();
					
					// Extract the compressed data
					requireAvailable(totalLength);
					byte[] encoded = new byte[totalLength];
					reader.read(encoded);
					
					// Decode the compressed data and set the brush's pixels
					byte[] decoded = decodeRle(encoded);
					// Shorter data would make render index past the array; longer data is accepted
					// and the excess ignored.
					if(decoded.length < pixelCount(sb))
						throw new IOException("Brush data is shorter than its bounds.");
					sb.setPixels(decoded);
				}
				else {
					// This sample is uncompressed
					
					// Extract the uncompressed data
					requireAvailable(pixelCount(sb));
					// This product fits in an int because requireAvailable bounded it by
					// available(), which is itself an int.
					byte[] tempData = new byte[sb.getWidth() * sb.getHeight()];
					reader.read(tempData);
					sb.setPixels(tempData);
				}
				
				listener.showStatus("Generating Brush Image");
				BufferedImage b = sb.render(options.getForegroundColor());
				
				// Save the buffered image
				listener.showStatus("Saving Brush Image");
				String fileName = imageSaver.save(b, options.getCompressionLevel());
				listener.onBrushImage(fileName);
				
				listener.showStatus("Generating Preview Image");
				String preview = imageSaver.save(sb.renderPreview(b, this.options), options.getCompressionLevel());
				listener.onPreviewImage(preview);
			}
		}
		
		return true;
	}
	
	/**
		Reads .ABR file contents of version 6.
	 */
	private boolean readSamples(short subversion) throws IOException {
		int padding;
		int byteCount = 0;
		
		// 2 - 8 bytes: Section name
		String section = reader.readString(8);
		listener.logInfo("Reading Sample Section: " + section);
		
		// 3 - 4 bytes: Sample section size
		int sectionSize = reader.readInt();
		
		int i = 0;
		
		// byteCount counts the bytes consumed inside the section, and every field read below must
		// be added to it; a section size of zero or less reads no brushes.
		while(byteCount < sectionSize) {
			// Scales to 0..1000, as in readBrushes; byteCount 50 of sectionSize 200 gives 250.
			listener.setProgress((int) (10f * 100 / sectionSize * byteCount));
			
			listener.logInfo("-------------------------");
			listener.showStatus("Extracting Brush Data");
			listener.logInfo("Brush Number: " + (i + 1));
			i++;
			
			// This is a sampled brush
			listener.logInfo("Constructing Sampled Brush...");
			SampledBrush sb = new SampledBrush();
			sb.setType((short) 2);
			listener.logInfo("Brush Type: 2");
			
			// 5 - 4 bytes: Brush size
			sb.setByteCount(reader.readInt());
			listener.logInfo("Brush Byte Count: " + sb.getByteCount());
			
			// Padding needed to align the brush data to 4 bytes
			padding = 4 - sb.getByteCount() % 4;
			if(padding == 4) padding = 0;
			listener.logInfo("4 Byte Complement: " + padding);
			
			// 7 - 37 bytes: Brush's key (reference key)
			sb.setName(reader.readString(37));
			listener.logInfo("Brush Key: " + sb.getName());
			// 41 is the 4-byte size plus the 37-byte key.
			byteCount += 41;
			
			// Subversions other than 1 and 2 read no bounds, so width and height stay 0.
			if(subversion == 1) {
				// 8 - 8 bytes: Brush bounds (short version)
				short top = reader.readShort();
				short left = reader.readShort();
				short bottom = reader.readShort();
				short right = reader.readShort();
				listener.logInfo("Short Bounds (T,L,B,R): (" + top + "," +  left + "," + bottom + "," + right + ")");
				
				//Unknown 2 bytes
				reader.readShort();
				
				// 9 - 16 bytes: Brush bounds (long version)
				int longTop = reader.readInt();
				int longLeft = reader.readInt();
				int longBottom = reader.readInt();
				int longRight = reader.readInt();
				listener.logInfo("Long Bounds (T,L,B,R): (" + longTop + "," +  longLeft + "," + longBottom + "," + longRight + ")");
				
				// Set the width and height
				sb.setWidth(Math.abs(longRight - longLeft));
				sb.setHeight(Math.abs(longBottom - longTop));
				listener.logInfo("Brush Width: " + sb.getWidth());
				listener.logInfo("Brush Height: " + sb.getHeight());
				
				// 26 is 8 bytes of short bounds, 2 unknown bytes and 16 bytes of long bounds.
				byteCount += 26;
			}
			else if(subversion == 2) {
				// Skip 264 bytes
				byte[] bounds = new byte[264];
				reader.read(bounds);
				
				// 8 - 16 bytes: Brush bounds (long version)
				int padHeight = reader.readInt();
				int padWidth = reader.readInt();
				int boundsHeight = reader.readInt();
				int boundsWidth = reader.readInt();
				listener.logInfo("Dimensions (PH,PW,H,W): (" + padHeight + "," +  padWidth + "," + boundsHeight + "," + boundsWidth + ")");
				
				// Set the width and height
				sb.setWidth(Math.abs(boundsWidth - padWidth));
				sb.setHeight(Math.abs(boundsHeight - padHeight));
				listener.logInfo("Brush Width: " + sb.getWidth());
				listener.logInfo("Brush Height: " + sb.getHeight());
				
				// 280 is the 264 skipped bytes plus the four 4-byte dimensions.
				byteCount += 280;
			}
			
			// 10 - 2 bytes: Brush depth
			sb.setBitDepth(reader.readShort());
			listener.logInfo("Bit Depth: " + sb.getBitDepth());
			
			// 11 - 1 byte: Brush compression (non-zero == compressed,
			// 00 == uncompressed)
			sb.setCompression(reader.readByte());
			listener.logInfo("Compression: " + sb.getCompression());
			// The 2-byte depth plus the 1-byte compression flag.
			byteCount += 3;
			
			if(sb.getCompression() != 0) {
				// This sample is compressed
				
				// Calculate the size of the compressed data
				int totalLength = 0;
				requireAvailable(2L * sb.getHeight());
				for(int j = 0; j < sb.getHeight(); ++j) {
					totalLength += reader.readShort();
					byteCount += 2;
				}
				
				// Extract the compressed data
				requireAvailable(totalLength);
				byte[] encoded = new byte[totalLength];
				reader.read(encoded);
				
				// Decode the compressed data and set the brush's pixels
				byte[] decoded = decodeRle(encoded);
				if(decoded.length < pixelCount(sb))
					throw new IOException("Brush data is shorter than its bounds.");
				sb.setPixels(decoded);
				
				byteCount += totalLength;
			}
			else {
				// This sample is uncompressed
				
				// Extract the uncompressed data
				requireAvailable(pixelCount(sb));
				byte[] tempData = new byte[sb.getWidth() * sb.getHeight()];
				reader.read(tempData);
				sb.setPixels(tempData);
				
				byteCount += sb.getWidth() * sb.getHeight();
			}
			
			listener.showStatus("Generating Brush Image");
			BufferedImage b = sb.render(options.getForegroundColor());
			
			// Save the buffered image
			listener.showStatus("Saving Brush Image");
			String fileName = imageSaver.save(b, options.getCompressionLevel());
			listener.onBrushImage(fileName);
			
			listener.showStatus("Generating Preview Image");
			String preview = imageSaver.save(sb.renderPreview(b, this.options), options.getCompressionLevel());
			listener.onPreviewImage(preview);
			
			
			// 12 - Padding bytes
			if(subversion == 1) {
				// The padding must be consumed so that the next iteration starts at the next
				// brush's size field.
				byte[] padded = new byte[padding];
				reader.read(padded);
				byteCount += padding;
			}
			else if(subversion == 2) {
				// Skip 8 bytes
				byte[] bounds = new byte[8];
				reader.read(bounds);
				
				// Unknown chunk of padding
				byte[] padded = new byte[padding];
				reader.read(padded);
				// Subversion 2 places 8 extra bytes before the padding.
				byteCount += 8 + padding;
			}
		}
		
		return true;
	}
	
	/**
		Ensures that the open file still holds the given number of bytes.
		@param length The number of bytes about to be read.
		@throws IOException If the file holds fewer bytes.
	 */
	private void requireAvailable(long length) throws IOException {
		// A negative length means the caller's arithmetic overflowed or the field was corrupt, so
		// it is rejected the same way as a length past the end.
		if(length < 0 || length > reader.available())
			throw new IOException("Brush data extends past the end of the file.");
	}
	
	/**
		Gets the number of pixels described by a sample's bounds.
		@param sb The sample.
		@return The pixel count.
		@throws IOException If the bounds are invalid.
	 */
	private long pixelCount(SampledBrush sb) throws IOException {
		// Math.abs of an overflowed difference can stay negative, as Math.abs(Integer.MIN_VALUE)
		// does.
		if(sb.getWidth() < 0 || sb.getHeight() < 0)
			throw new IOException("Invalid brush bounds.");
		// Computed as a long so two large sides cannot wrap to a small positive int.
		return (long) sb.getWidth() * sb.getHeight();
	}
	
	/**
		Strips null characters from a string. Used to
		clean brush names.
		@param s The string to purge.
		@return The cleaned string.
	 */
	private String stripNulls(String s) {
		// If the string is empty, do nothing
		if(s.length() == 0) return "";
		
		// Copy the string into a character array
		char[] a = s.toCharArray();
		// Sized for the worst case in which no character is null, then trimmed below.
		char[] b = new char[a.length];
		
		// Copy the non-null characters to the new array
		int j = 0;
		for(int i = 0; i < a.length; ++i) {
			if(a[i] != 0) {
				b[j] = a[i];
				++j;
			}
		}
		
		char[] c;
		
		// If there were no non-null characters, don't create
		// the new string, just return an empty one
		if(j == 0) return "";
		
		// Shrink the char array
		c = new char[j];
		System.arraycopy(b, 0, c, 0, j);
		
		return new String(c);
	}
	
	/**
		Decodes an RLE-encoded byte array.
		@param encoded The RLE-encoded byte array
		@return A decoded byte array.
		@throws IOException If an error occurs when reading or writing bytes.
	 */
	private byte[] decodeRle(byte[] encoded) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(encoded);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		byte[] b = new byte[1];
		byte segLen;
		byte segVal;
		
		while(in.available() > 0) {
			// Get the first byte of a segment
			in.read(b);
			segLen = b[0];
			
			// PackBits-style runs. 02 41 42 43 gives the three literal bytes 41 42 43, and FD 07
			// repeats 07 four times (1 - (-3)).
			if(segLen > -1) {
				// If the first byte is in the range [0, 127]
				// copy the next segLen + 1 bytes
				for(int k = 0; k < segLen + 1; k++)
					out.write(in.read());
			}
			else {
				// If the first byte is in the range [-128, -1]
				// write the next byte -segLen + 1 times
				in.read(b);
				segVal = b[0];
				for(int k = 0; k < -segLen + 1; k++)
					out.write(segVal);
			}
		}
		return out.toByteArray();
	}
}
