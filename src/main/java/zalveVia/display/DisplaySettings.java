package zalveVia.display;

import java.awt.Color;

/**
 	The user's preview settings, shared by the dialog, the loader and the set image.
 */
public class DisplaySettings {
	/** The width in pixels of each brush preview. */
	private int previewSize = 100;
	
	/** Indicates whether a preview shows the brush's dimensions. */
	private boolean showDimensions = true;
	
	/** The maximum width in pixels of the set image. */
	private int maxSetWidth = 600;
	
	/** Indicates whether the previews of several loads make one set image. */
	private boolean combineSets = false;
	
	/** The PNG compression level: 9, 1, or -1 for the default. */
	private int compressionLevel = -1;
	
	/** The color behind the brushes. */
	private Color backgroundColor = Color.WHITE;
	
	/** The color of the brushes and text. */
	private Color foregroundColor = Color.BLACK;
	
	/**
	 * The setters accept any value; no range is checked here. One instance is shared, so a change
	 * reaches the next load.
	 */
	public int getPreviewSize() {return previewSize;}
	public void setPreviewSize(int previewSize) {this.previewSize = previewSize;}
	
	public boolean isShowDimensions() {return showDimensions;}
	public void setShowDimensions(boolean showDimensions) {this.showDimensions = showDimensions;}
	
	/**
	 * Each preview takes its size plus a 1-pixel gap, with one more edge pixel: at 100 and 600,
	 * five fit, 5 × 101 + 1 = 506.
	 */
	public int getMaxSetWidth() {return maxSetWidth;}
	public void setMaxSetWidth(int maxSetWidth) {this.maxSetWidth = maxSetWidth;}
	
	public boolean isCombineSets() {return combineSets;}
	public void setCombineSets(boolean combineSets) {this.combineSets = combineSets;}
	
	/**
	 * The options list shows 9, -1 and 1 as its first, second and third entries.
	 */
	public int getCompressionLevel() {return compressionLevel;}
	public void setCompressionLevel(int compressionLevel) {this.compressionLevel = compressionLevel;}
	
	public Color getBackgroundColor() {return backgroundColor;}
	public void setBackgroundColor(Color backgroundColor) {this.backgroundColor = backgroundColor;}
	
	public Color getForegroundColor() {return foregroundColor;}
	public void setForegroundColor(Color foregroundColor) {this.foregroundColor = foregroundColor;}
}
