/*
 * Paints one rectangle of the image into a shared BufferedImage, so several instances can split
 * the drawing across threads. Rows iStart to iEnd-1 and columns jStart to jEnd-1 are colored
 * through getColor.
 */
package edu.taldetor.ipac.apt;

import java.awt.image.BufferedImage;

class FitsImageRenderSubImage implements Runnable
{
  private int iStart;
  private int iEnd;
  private int jStart;
  private int jEnd;

  private int iImageSize;
  
  private FitsImagePixelAttributes pixel;

  private BufferedImage buffImage;
  
  private FitsImagePanel imagePanel;

  public FitsImageRenderSubImage(int is, int ie, int js, int je, int isz,
    FitsImagePixelAttributes pa, BufferedImage bi,
    FitsImagePanel ijp)
  {
    iStart = is;
    iEnd = ie;

    jStart = js;
    jEnd = je;

    iImageSize = isz;
    
    pixel = pa;

    buffImage = bi;

    imagePanel = ijp;
  }

  public void run()
  {
    System.out.printf("iStart, iEnd, jStart, jEnd = %d, %d, %d, %d\n",
      iStart, iEnd, jStart, jEnd);

    for(int i = iStart; i < iEnd; i++)
    {
      // image rows are drawn bottom-up
      int jj = iImageSize - 1 - i;
      
      for(int j = jStart; j < jEnd; j++)
      {
        int ii = j;
      
        int k = pixel.getColor(i, j);
  
        buffImage.setRGB(ii, jj, k);
      }
    }    
  }  
}
