package edu.taldetor.ipac.apt;

/**
 * Image class to contain image data in the form of a two-dimensional float array.
 */
public class Image {

	private int nx;            // Number of pixels in the x-direction
	private int ny;            // Number of pixels in the y-direction
	private float [][] image;  // Image data specified as floats
	private String title;      // Title for the image 
	private String subTitle;   // Subtitle for the image 
	
	/**
	 * nx and ny are stored as given and are not checked against the array. The array is kept by
	 * reference, not copied.
	 */
	public Image(int n1, int n2, float [][] im) {
		setImage(n1, n2, im);
	}

	public Image(int n1, int n2, float [][] im, String t, String s) {
		setImage(n1, n2, im);
		setImageTitle(t);
		setImageSubTitle(s);
	}

	public void setImage(int n1, int n2, float [][] im) {
		image = im;
		nx = n1;
		ny = n2;
	}
	
	public void setImageTitle(String t) {
		title = t;
	}
	
	public void setImageSubTitle(String s) {
		subTitle = s;
	}
	
	public float[][] getImage() {
		return image;
	}
	
	public int getImageWidth() {
		return nx;
	}
	
	public int getImageHeight() {
		return ny;
	}
	
	/**
	 * The index order is image[i][j]. Out-of-range indices throw ArrayIndexOutOfBoundsException.
	 */
	public double getImagePixelValue(int i, int j) {
		return (double)image[i][j];
	}
	
	public String getImageTitle() {
		return title;
	}
	
	public String getImageSubTitle() {
		return subTitle;
	}
	
}
