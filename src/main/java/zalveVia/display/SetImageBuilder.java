package zalveVia.display;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
	Base class for the brushes read from a brush set.
 */
public abstract class SetImageBuilder {
	/** Either 0x01 for computed or 0x02 for sampled. */
	protected short type;
	
	/** The brush's byte count. */
	protected int byteCount;
	
	/** Miscellaneous data. */
	protected int miscellaneous;
	
	/** The brush's spacing. */
	protected short spacing;
	
	/** The length of the brush's name. */
	protected int nameLength;
	
	/** The brush's name. */
	protected String name;
	
	/** The brush's width. */
	protected int width;
	
	/** The brush's height. */
	protected int height;
	
	/** A 1x1 image used to measure text. */
	private static BufferedImage scratchImage;

	
	/**
		Sets this brush's type.
		@param type The type of this brush, either type 1 (computed) or type 2 (sampled).
	 */
	public void setType(short type) {this.type = type;}
	
	/**
		Sets this brush's byte count.
		@param byteCount The brush's byte count.
	 */
	public void setByteCount(int byteCount) {this.byteCount = byteCount;}
	
	/**
		Gets this brush's byte count.
		@return The brush's byte count.
	 */
	public int getByteCount() {return this.byteCount;}
	
	/**
		Sets this brush's miscellaneous field.
		@param miscellaneous A miscellaneous integer.
	 */
	public void setMiscellaneous(int miscellaneous) {this.miscellaneous = miscellaneous;}
	
	/**
		Gets this brush's miscellaneous field.
		@return A miscellaneous integer.
	 */
	public int getMiscellaneous() {return this.miscellaneous;}
	
	/**
		Sets this brush's spacing.
		@param spacing The brush's spacing.
	 */
	public void setSpacing(short spacing) {this.spacing = spacing;}
	
	/**
		Gets this brush's spacing.
		@return The brush's spacing.
	 */
	public short getSpacing() {return this.spacing;}
	
	/**
		Sets this brush's name length.
		@param nameLength The brush name's length.
	 */
	public void setNameLength(int nameLength) {this.nameLength = nameLength;}
	
	/**
		Gets this brush's name length.
		@return The brush name's length.
	 */
	public int getNameLength() {return this.nameLength;}
	
	/**
		Sets this brush's name.
		@param name The brush's name.
	 */
	public void setName(String name) {this.name = name;}
	
	/**
		Gets this brush's name.
		@return The brush's name.
	 */
	public String getName() {return this.name;}
	
	/**
		Sets this brush's width.
		@param width The brush's width.
	 */
	public void setWidth(int width) {this.width = width;}
	
	/**
		Gets this brush's width.
		@return The brush's width.
	 */
	public int getWidth() {return this.width;}
	
	/**
		Sets this brush's height.
		@param height The brush's height.
	 */
	public void setHeight(int height) {this.height = height;}
	
	/**
		Gets this brush's height.
		@return The brush's height.
	 */
	public int getHeight() {return this.height;}
	
	/**
		Creates a preview image of this brush.
		@param b The brush image to use as a base.
		@param options Current user display settings.
		@return The preview image.
	 */
	public BufferedImage renderPreview(BufferedImage b, DisplaySettings options) {
		int previewWidth = options.getPreviewSize();
		// A 4:3 box; a preview size of 200 gives a height of 150.
		int previewHeight = (int) (previewWidth * 0.75f);
		
		// Fits both sides. A 400x100 brush in a 200x150 box scales by 0.5 to 200x50, which centres
		// at offsets 0 and 50.
		double scale = Math.min((double) previewWidth / b.getWidth(), (double) previewHeight / b.getHeight());
		
		// Don't scale images to greater than their original size
		if(scale > 1) scale = 1;
		
		int dWidth = (int) (b.getWidth() * scale);
		int dHeight = (int) (b.getHeight() * scale);
		
		// Calculate the offsets for centering the image
		int xOffset = (previewWidth - dWidth) / 2;
		int yOffset = (previewHeight - dHeight) / 2;
		
		BufferedImage p;
		
		if(options.isShowDimensions()) {
			// Create a buffered image big enough to hold
			// the scaled image and the size text below it
			
			if(SetImageBuilder.scratchImage == null)
				SetImageBuilder.scratchImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			
			int textWidth; 
			int textHeight;
			
			// Get the string's width given the current font size
			String res = width + " x " + height;
			Graphics2D g = scratchImage.createGraphics();
			textWidth = (int) g.getFont().getStringBounds(res, g.getFontRenderContext()).getWidth(); 
			textHeight = (int) g.getFont().getStringBounds(res, g.getFontRenderContext()).getHeight(); 
			g.dispose();
			
			// Extra rows hold the text height plus a 5-pixel margin.
			p = new BufferedImage(previewWidth, previewHeight + textHeight + 5, BufferedImage.TYPE_INT_ARGB);
			g = p.createGraphics();
			
			// Clear the image
			g.setColor(options.getBackgroundColor());
			g.fillRect(0, 0, previewWidth, previewHeight + textHeight + 5);
			
			// Set colors for output
			g.setColor(options.getForegroundColor());
			
			// Draw the brush and text into the buffered image	
			g.drawImage(b, xOffset, yOffset, dWidth + xOffset, dHeight + yOffset,
					0, 0, b.getWidth(), b.getHeight(), null);
			// drawString takes the baseline as y, so the text sits inside the added strip.
			g.drawString(res, (previewWidth - textWidth) / 2, previewHeight + textHeight + 2);	
			
			g.dispose();
		}
		else {
			// Create a buffered image big enough
			// to hold the scaled image
			p = new BufferedImage(previewWidth, previewHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = p.createGraphics();
			
			// Clear the image
			g.setColor(options.getBackgroundColor());
			g.fillRect(0, 0, previewWidth, previewHeight);
			
			// Set colors for output
			g.setColor(options.getForegroundColor());
			
			// Draw the brush into the buffered image	
			g.drawImage(b, xOffset, yOffset, dWidth + xOffset, dHeight + yOffset,
					0, 0, b.getWidth(), b.getHeight(), null);
			g.dispose();
		}
		
		return p;
	}
	
	/**
	 	Builds a contact sheet using the image names from the vector.
		@param images Vector of strings.
		@param options Current user display settings.
		@param imageSaver The cache the images are loaded from.
		@return A contact sheet or a small image if there were no images to build it from.
	 */
	public static BufferedImage buildContactSheet(Vector images, DisplaySettings options, ImageCache imageSaver) {
		int s, w, h, columns, rows;
		int i = 0;

		// If there's no data, return an empty image
		s = images.size();
		if(s == 0) return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		
		// Get the remaining settings from the first image in the vector
		BufferedImage t = imageSaver.loadImage((String) images.get(i));
		if(t == null) return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		w = t.getWidth(); h = t.getHeight();
		
		// Each cell is w plus one grid pixel, plus one closing line; a max width of 1000 with w
		// 200 gives 4 columns and a sheet 805 wide.
		columns = (options.getMaxSetWidth() - 1) / (w + 1); 
		// With 0 columns the double division gives Infinity instead of throwing, and the check
		// below returns early.
		rows = (int) Math.ceil((double) s / columns);
		
		// Nothing fits on the page
		if(columns == 0 || rows == 0)
			return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		
		BufferedImage p = new BufferedImage((w + 1) * columns + 1, (h + 1) * rows + 1,
				BufferedImage.TYPE_INT_ARGB);
		
		Graphics2D g = p.createGraphics();
		
		int x, y;
		g.setColor(options.getForegroundColor());
		
		while(i < images.size()) {
			x = i % columns;
			y = i / columns;
			
			t = imageSaver.loadImage((String) images.get(i));
			// A single missing image discards the whole sheet.
			if(t == null) {g.dispose(); return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);}
			
			// Add the sample
			g.drawImage(t, x * (w + 1) + 1, y * (h + 1) + 1, null);
			
			// Draw the grid
			g.drawRect(x * (w + 1), y * (h + 1), w + 1, h + 1);
			
			i++;
		}
		
		g.dispose();
		
		return p;
	}
}
