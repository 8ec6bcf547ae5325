/*
 * Holds a float image array with its width and height, allocating an RGB buffered image of that
 * size when constructed.
 */
package edu.taldetor.ipac.apt;

import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImageView extends JPanel {
    private int width, height;
    private float[][] image;
    private BufferedImage buffImage;

       public ImageView(int w, int h, float[][] im) {
           image = im;
           width = w;
           height = h;
           buffImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
       }
}
