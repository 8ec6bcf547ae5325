package edu.taldetor.ipac.apt;

/**
 * ImageArray class to contain image data in the form of a two-dimensional
 * float array.
 */

public class ImageArray {

	// Various class variables
	private double imagePixelValue;              // Pixel value
	private Image image;                         // Image array
    
    /**
     * Constructors
     */
	public ImageArray() {
		// This wraps a null array, so any pixel read throws NullPointerException until
		// setImageArray supplies data.
		this(0, 0, null);
	}
	
	public ImageArray(int n1, int n2, float [][] im) {
		imagePixelValue = 0.;
		setImageArray(n1, n2, im);
	}
	
	/**
	 * Other methods
	 */
	public void setImageArray(int n1, int n2, float [][] im) {
		image = new Image(n1, n2, im);
	}
	
	public float[][] getImageArray() {
		return image.getImage();
	}
	
	public Image getImage() {
		return image;
	}
	
	/**
	 * The last value read is also cached in imagePixelValue.
	 */
	public double getImagePixelValue(int i, int j) {
		imagePixelValue = (double)image.getImagePixelValue(i, j);
		return imagePixelValue;
	}
	
} // End of ImageArray class
