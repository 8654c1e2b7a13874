package zalveVia.display;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 A sampled brush.
 */
public class SampledBrush extends SetImageBuilder {
	/** The antialiasing flag. */
	private byte antialiasing;
	
	/** The bit depth of this brush. */
	private short bitDepth;
	
	/** 0x01 if this brush is compressed, 0x00 otherwise. */
	private byte compression;
	
	/** The image data. */
	private byte[] pixels;
	
	/**
	 	Creates an empty sampled brush.
	 */
	public SampledBrush() {}
	
	/**
		Sets this sample's antialiasing status.
		@param antialiasing Indicates whether antialiasing is active.
	 */
	public void setAntialiasing(byte antialiasing) {this.antialiasing = antialiasing;}
	
	/**
		Gets this sample's antialiasing status.
		@return Indicates whether antialiasing is active.
	 */
	public byte getAntialiasing() {return this.antialiasing;}
	
	/**
		Sets this sample's bit depth.
		@param bitDepth The bit depth.
	 */
	public void setBitDepth(short bitDepth) {this.bitDepth = bitDepth;}
	
	/**
		Gets this sample's bit depth.
		@return The bit depth.
	 */
	public short getBitDepth() {return this.bitDepth;}
	
	/**
		Sets this sample's compression status.
		@param compression Indicates whether the sample data is compressed.
	 */
	public void setCompression(byte compression) {this.compression = compression;}
	
	/**
		Gets this sample's compression status.
		@return Indicates whether the sample data is compressed.
	 */
	public byte getCompression() {return this.compression;}
	
	/**
		Sets this sample's pixels.
		@param pixels The sample's pixels.
	 */
	public void setPixels(byte[] pixels) {this.pixels = pixels;}
	
	/**
		Renders an image of this brush.
		@param color The color of the rendered brush.
		@return A buffered image of this brush.
	 */
	public BufferedImage render(Color color) {
		BufferedImage i = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
		
		// Build an int from the RGB values in the color object
		int rgb = (color.getRed() << 16 | color.getGreen() << 8 | color.getBlue());
		
		int x, y, p = 0;
		
		// pixels must hold at least width * height bytes in row-major order, one byte per pixel
		// whatever bitDepth says.
		for(y = 0; y < this.height; ++y) {
			for(x = 0; x < this.width; ++x) {
				// Shifting the signed byte by 24 keeps only its low 8 bits as alpha, so a byte of
				// 0x80 gives alpha 128.
				i.setRGB(x, y, (this.pixels[p] << 24) | rgb);
				p++;
			}
		}
		
		return i;
	}
}
