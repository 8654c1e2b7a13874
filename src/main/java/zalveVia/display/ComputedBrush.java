package zalveVia.display;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

/**
 A computed brush.
 */
public class ComputedBrush extends SetImageBuilder {
	/** The diameter in pixels of the brush. */
	private short diameter;
	
	/** The roundness of the brush as a percentage. */
	private short roundness;
	
	/** The rotation angle of the brush. */
	private short angle;
	
	/** The hardness of the brush. */
	private short hardness;
	
	/**
	 	Creates an empty computed brush.
	 */
	public ComputedBrush() {}
	
	/**
		Sets this brush's diameter.
		@param diameter The size of the brush.
	 */
	public void setDiameter(short diameter) {this.diameter = diameter;}
	
	/**
		Gets this brush's diameter.
		@return The size of the brush.
	 */
	public short getDiameter() {return this.diameter;}
	
	/**
		Sets this brush's roundness.
		@param roundness The roundness of the brush.
	 */
	public void setRoundness(short roundness) {this.roundness = roundness;}
	
	/**
		Gets this brush's roundness.
		@return The roundness of the brush.
	 */
	public short getRoundness() {return this.roundness;}
	
	/**
		Sets this brush's angle.
		@param angle The rotation angle of the brush.
	 */
	public void setAngle(short angle) {this.angle = angle;}
	
	/**
		Gets this brush's angle.
		@return The rotation angle of the brush.
	 */
	public short getAngle() {return this.angle;}
	
	/**
		Sets this brush's hardness.
		@param hardness The hardness of the brush.
	 */
	public void setHardness(short hardness) {this.hardness = hardness;}
	
	/**
		Gets this brush's hardness.
		@return The hardness of the brush.
	 */
	public short getHardness() {return this.hardness;}
	
	/**
		Renders an image of this brush.
		@param color The color of the rendered brush.
		@return A buffered image of this brush.
	 */
	public BufferedImage render(Color color) {
		// A separate destination is needed because AffineTransformOp cannot filter into its source
		// image.
		BufferedImage i = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
		BufferedImage rot = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
		
		// Build an int from the RGB values in the color object
		int rgb = (color.getRed() << 16 | color.getGreen() << 8 | color.getBlue());
		
		int cx = this.width / 2, cy = this.height / 2;
		// a is the major axis and b the minor one; diameter 20 with roundness 50 gives b = 10.
		float a = this.diameter, b = (this.diameter / 100f) * this.roundness;
		double h = (double) this.hardness / 100;
		double e, phi, r, o, alpha;
		
		for(int y = 0; y < this.height; ++y) {
			for(int x = 0; x < this.width; ++x) {
				r = Math.sqrt((cx - x) * (cx - x) + (cy - y) * (cy - y));
				phi = Math.atan2((y - cy), (x - cx));
				// Roundness 100 makes b equal a, so e is 0 and the shape is a circle.
				e = Math.sqrt(1 - (double) (b * b) / (a * a));
				// o is the pixel's distance divided by the ellipse radius in its direction, so 1
				// marks the edge. For a circle of diameter 20, a pixel 5 from the centre gives
				// 0.5.
				o =  1 / ((a / 2) * Math.sqrt((1 - e * e) /
						(1 - (e * e) * Math.cos(phi) * Math.cos(phi)))) * r;
				
				if(o <= 1) {
					// Hardness as a fraction: pixels inside h are opaque, and alpha then falls
					// linearly to 0 at the edge. With h 0.5 and o 0.75, alpha is 127.
					if(o < h) i.setRGB(x, y, 0xff << 24 | rgb);
					else{
						alpha = (255 / (1 - h)) * (1 - o);
						if(alpha > 255) alpha = 255;
						i.setRGB(x, y, (int) alpha << 24 | rgb);
					}
				}
			}
		}
		
		AffineTransform rotateTransform = new AffineTransform();
		// The angle is negated because positive Java 2D rotation turns clockwise on screen, where
		// y grows downward.
		rotateTransform.rotate((-this.angle / 180.0) * Math.PI, cx, cy);
		
		AffineTransformOp rotateOp = new
				AffineTransformOp(rotateTransform, AffineTransformOp.TYPE_BILINEAR);
		
		// rot has the same size as i, so corners rotated outside the square are clipped.
		rotateOp.filter(i, rot);
		
		return rot;
	}
}
