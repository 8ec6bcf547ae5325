/*
 * Renders an image into a padded RGB buffer and shows it inside a scroll pane in its own frame,
 * printing clicked pixel values on standard output. The constructor sizes the buffer from the
 * image and fills it by asking ImagePixelAttributes for each pixel's packed colour, storing image
 * row 0 at the bottom. paintComponent then paints that buffer and sets the panel's preferred size
 * so the scroll pane tracks it. createAndShowGUI must run before clicks are handled, since it
 * builds the scroll pane, scroll bars and mouse handler; it leaves the frame hidden, and callers
 * reach the frame through getFrame.
 */
package edu.taldetor.ipac.apt;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.jfree.ui.RefineryUtilities;
import edu.taldetor.ipac.thoth.Histogram;

public class ImagePanel extends JPanel {
   private int scrollPaneSizeX;
   private int scrollPaneSizeY;
   /**
    * pad is the border in pixels on every side of the image inside the buffer, so the buffer is
    * nx+2*pad by ny+2*pad.
    */
   private int nx, ny, pad=2;
   private BufferedImage buffImage;
   private ImagePixelAttributes pixel;
   private Image image;
   private Histogram imageHistogram;
   private ControlJFrame controlJFrame;
   private Dimension area;
   private JFrame   frame;
   private JScrollPane jScrollPane;
   private JScrollBar hScrollBar, vScrollBar;
   private MouseHandler mouseHandler;

   public ImagePanel(ControlJFrame cjf, Image im, Histogram h) {
      this.controlJFrame = cjf;
      this.image = im;
      this.imageHistogram = h;
      setDisplayParameters();
      reloadImageDisplay();
      frame = new JFrame("Image");
   }


   public void setDisplayParameters() {
       nx = image.getImageWidth();
       ny = image.getImageHeight();
       buffImage = new BufferedImage(nx+2*pad, ny+2*pad, BufferedImage.TYPE_INT_RGB);
   }

   /**
    * A fresh ImagePixelAttributes is built on each call, so the current stretch limits and
    * properties are read again before every pixel is recoloured.
    */
   public void reloadImageDisplay() {
       pixel = new ImagePixelAttributes(controlJFrame, image, imageHistogram);
       int   i, j, k, ii, jj, is, ie, js, je;
       //
       // redraw the image
       //
       is = 0;
       ie = ny;
       js = 0;
       je = nx;
       if (is < 0) is = 0;
       if (js < 0) js = 0;
       if (ie > ny) ie = ny;
       if (je > nx) je = nx;
       for (i=is; i<ie; i++) {
          for (j=js; j<je; j++) {
             ii = j + pad;
              // Row i goes to buffer row ny-1-i+pad, a vertical flip that puts image row 0 at the
              // bottom; with ny 50 and pad 2, row 0 lands on buffer row 51.
              jj = ny - 1 - i + pad;

             k = pixel.getColor(i, j);
             buffImage.setRGB(ii, jj, k);
          }
       }

      repaint();
   }

   public void paintComponent(Graphics g) {
      super.paintComponent(g);
      Graphics2D g2d = (Graphics2D)g;
      buffImage.createGraphics();
      // The texture anchor rectangle matches the buffer size exactly, so filling the same
      // rectangle draws the buffer once at the origin with no repeated tiles.
      g2d.setPaint(new TexturePaint(buffImage, new Rectangle(nx+2*pad, ny+2*pad)));
      g2d.fill(new Rectangle2D.Double(0, 0, nx+2*pad, ny+2*pad));
      area = new Dimension(nx+2*pad, ny+2*pad);
      // The scroll pane sizes its scroll bars from this preferred size, and revalidate makes it
      // re-read the size.
      setPreferredSize(area);
      revalidate();           //update the scroll pane
   }

   public void createAndShowGUI() {
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      setOpaque(true);
      scrollPaneSizeX = 900;
      scrollPaneSizeY = 600;
      jScrollPane = new JScrollPane(this,
                       ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                       ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      jScrollPane.setMinimumSize(new Dimension(50, 100));
      jScrollPane.setPreferredSize(new Dimension(scrollPaneSizeX, scrollPaneSizeY));
      hScrollBar = jScrollPane.getHorizontalScrollBar();
      vScrollBar = jScrollPane.getVerticalScrollBar();

      mouseHandler = new MouseHandler();
      jScrollPane.addMouseListener(mouseHandler);
      jScrollPane.addMouseMotionListener(mouseHandler);

      frame.setContentPane(jScrollPane);

      frame.pack();
      RefineryUtilities.centerFrameOnScreen(frame);
      frame.setVisible(false);
   }

   public JFrame getFrame() {
      return frame;
   }


   private class MouseHandler implements MouseListener, MouseMotionListener {
      public void mouseMoved(MouseEvent event) {
      }

      public void mouseClicked(MouseEvent event) {
         int xpos, ypos, xsb, ysb, x, y, X, Y, i, j;
         double sourceIntensity;
         xpos = event.getX();
         ypos = event.getY();
         xsb = hScrollBar.getValue();
         ysb = vScrollBar.getValue();
         // The listener sits on the scroll pane, so event coordinates are in the scroll pane's
         // space; subtracting the viewport origin and adding the scroll offsets gives the position
         // within this panel.
         x = xpos + xsb - jScrollPane.getViewport().getX();
         y = ypos + ysb - jScrollPane.getViewport().getY();
         // With pad 2 and image height 50, a point at (10, 10) in the panel gives X 9 and Y 42,
         // which gives i 41 and j 8.
         X = x+1-pad;
         // These undo the padding and the vertical flip used when filling the buffer, giving a
         // one-based column X and a row Y counted from the bottom.
         Y = image.getImageHeight() - (y-pad);
         i = Y-1;
         j = X-1;
         System.out.printf("Clicked: (X, Y) = %d, %d\n", X, Y);

         // Clicks in the padding or beyond the image fall outside 0..nx-1 or 0..ny-1 and print
         // only the coordinates.
         if (j >= 0 && j < nx && i >= 0 && i < ny) {
            sourceIntensity = image.getImagePixelValue(i,j);
            System.out.printf("Clicked: (X, Y) = %d, %d, %f\n", X, Y, sourceIntensity);
         }
      }
      public void mouseDragged(MouseEvent event) {
      }

      public void mousePressed(MouseEvent event) {
      }

      public void mouseReleased(MouseEvent event) {
      }

      public void mouseEntered(MouseEvent event) {
          Properties properties = APT.getProperties();
          String s = properties.getProperty("crosshairCursorType");
          System.out.printf("mouseEntered: crosshairCursorType = %s\n", s);

          // Any value other than regular selects the custom cursor from APT; setCursor here is the
          // enclosing panel's method, so the cursor changes over the panel.
          if (s.equals("regular")) {
              setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR) );
          } else {
              setCursor(APT.getCustomCrosshairCursor());
          }
      }

      public void mouseExited(MouseEvent event) {
          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
      }
   }
}
