package edu.taldetor.ipac.thoth;

import java.awt.image.BufferedImage;

/**
 * Fills one block of rows [iStart, iEnd) and columns [jStart, jEnd) of buffImage. It runs as a
 * Runnable so several blocks can be rendered separately.
 */
class RenderSubImage implements Runnable
{
    private int iStart, iEnd, jStart, jEnd, iImageSize;
    private FitsImagePixelAttributes pixel;
    private BufferedImage buffImage;
    private FitsImagePanel imagePanel;

    /**
     * Constructor.
     */
    public RenderSubImage( int iStartValue, int iEndValue,
                           int jStartValue, int jEndValue, int imageSize,
                           FitsImagePixelAttributes pixelAttributes,
                           BufferedImage image, FitsImagePanel panel )
    {
        iStart     = iStartValue;
        iEnd       = iEndValue;
        jStart     = jStartValue;
        jEnd       = jEndValue;
        iImageSize = imageSize;
        pixel      = pixelAttributes;
        buffImage  = image;
        imagePanel = panel;

    } // end of constructor


    public void run()
    {
        int i, ii, j, jj, k;

        System.out.printf( "iStart, iEnd, jStart, jEnd = %d, %d, %d, %d\n", iStart, iEnd, jStart, jEnd );
        // i must stay below iImageSize so that the inverted row is not negative.
        for ( i = iStart; i < iEnd; i++ )
        {
            // Invert y-coordinate so the image row starts from the top.
            jj = iImageSize-1 - i;

            for ( j = jStart; j < jEnd; j++ )
            {
                // Image coord. starts from upper left rather than from lower left.
                ii = j;

                // For example, with iImageSize 512, row i = 0 is drawn at image y = 511.
                k = pixel.getColor( i, j );

                // Assign color.
                buffImage.setRGB( ii, jj, k );
            }
        }

    }  // end of run()
}
