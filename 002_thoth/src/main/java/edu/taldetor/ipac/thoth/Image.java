package edu.taldetor.ipac.thoth;

/**
 * Holds a 2-D float image with its stated size and optional titles. Nothing checks that width and
 * height match the array.
 */
public class Image {
    
    // Create class variables:
    private int nx;
    private int ny;
    private float[][] image;
    private String title;
    private String subTitle;
    
    // --------------------------------------------------------------------
    // Constructor:
    public Image(int width, int height, float[][] imageData) {
        // Title and sub-title stay null with this constructor.
        setImage(width, height, imageData);
    }
    
    public Image(
            int width,
            int height,
            float[][] imageData,
            String imageTitle,
            String imageSubTitle) {
        setImage(width, height, imageData);
        setImageTitle(imageTitle);
        setImageSubTitle(imageSubTitle);
    }
    
    // --------------------------------------------------------------------
    // Set the image, using image size and image data:
    public void setImage(int width, int height, float[][] imageData) {
        // Stores the caller's array by reference, so later changes to it show through getImage and
        // getImagePixelValue.
        image = imageData;
        nx = width;
        ny = height;
    }
    
    // --------------------------------------------------------------------
    // Set the image title:
    public void setImageTitle(String imageTitle) {
        title = imageTitle;
    }
    
    // --------------------------------------------------------------------
    // Set the image sub-title:
    public void setImageSubTitle(String imageSubTitle) {
        subTitle = imageSubTitle;
    }
    
    // --------------------------------------------------------------------
    // Return the image internal data array:
    public float[][] getImage() {
        // Returns the internal array itself, not a copy.
        return image;
    }
    
    // --------------------------------------------------------------------
    // Return the image width:
    public int getImageWidth() {
        return nx;
    }
    
    // --------------------------------------------------------------------
    // Return the image height:
    public int getImageHeight() {
        return ny;
    }
    
    // --------------------------------------------------------------------
    // Return an image pixel value:
    public double getImagePixelValue(int row, int col) {
        // Indexed as image[row][col]; an index out of range throws ArrayIndexOutOfBoundsException.
        return (double) image[row][col];
    }
    
    // --------------------------------------------------------------------
    // Return the image title:
    public String getImageTitle() {
        return title;
    }

    // --------------------------------------------------------------------
    // Return the image sub-title:
    public String getImageSubTitle() {
        return subTitle;
    }
}
