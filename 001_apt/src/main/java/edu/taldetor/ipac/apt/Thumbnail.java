/*
 * Builds a reduced copy of an image whose longer side is at most the configured maximum size.
 * computeThumbnailImage sets the array, the width and height, and the factors that map thumbnail
 * indices back to image indices, which the getters then return. An image smaller than the maximum
 * is used unscaled.
 */
package edu.taldetor.ipac.apt;

import java.util.Properties;

public class Thumbnail 
{	
	private int nx;
	private int ny;
	
	private double factorX = 1.;
	private double factorY = 1.;
	
	private float[][] thumbnail;
	
	private Properties properties = APT.getProperties();
	
	
	public Thumbnail(int n1, int n2, RandomAccessImageArray iA)
	{
		// compute the thumbnail image
		
		// maximum size for a thumbnail image
		int thumbnailSize = Integer.valueOf(properties.getProperty("maximumThumbnailSize")).intValue();
		
		computeThumbnailImage(n1, n2, iA, thumbnailSize);
	}
	
	public void computeThumbnailImage(int n1, int n2, RandomAccessImageArray iA, int thumbnailSize)
	{
		int n;
		
		if (n1 > n2) 
		{
			n = n1;
			nx = thumbnailSize;
		}
		else
		{
			n = n2;
			ny = thumbnailSize;
		}
		
		double ratio = (double)n/(double)thumbnailSize;
		
		int window = 0;
		
		// Once the image is more than 1.5 times the thumbnail size, each thumbnail pixel averages
		// a 3x3 block instead of sampling one pixel.
		if (ratio > 1.5) window = 1;
		
		if (n < thumbnailSize)
		{
			nx = n1;
			ny = n2;
			
			factorX = 1.;
			factorY = 1.;
			
			float[][] t = new float[ny][nx];
			t = iA.getImageArray();
			
			thumbnail = t;
		}
		else
		{
			if (n1 > n2) 
			{
				// The shorter side keeps the aspect ratio by integer division: 3000x1500 with size
				// 300 gives 300x150.
				ny = nx*n2/n1;
			}
			else
			{
				nx = ny*n1/n2;
			}
			
			float[][] t = new float[ny][nx];

			double sum;

			// These factors put the last thumbnail pixel on the last image pixel: 3000 wide to 300
			// gives 2999/299, about 10.03.
			factorX = (double)(n1 - 1)/(nx - 1);
			factorY = (double)(n2 - 1)/(ny - 1);
			
			int i;
			int j;
			
			for (int ii = 0; ii < ny; ii++)
			{
				for (int jj = 0; jj < nx; jj++)
				{
					i = ExtendedMath.nint(((double)ii)*factorY);
					j = ExtendedMath.nint(((double)jj)*factorX);
					
					// average over pixels bordering the pixel being considered
					sum = 0.;
					int count = 0;
					for (int iii = i - window; iii <= i + window; iii++)
					{
						if (iii >= 0 && iii < n2)
						{
							for (int jjj = j - window; jjj <= j + window; jjj++)
							{
								if (jjj >= 0 && jjj < n1)
								{
									double imageDatum = iA.getImagePixelValue(iii, jjj);
									// The centre pixel is always added, so count is at least one,
									// while NaN or infinite neighbours are skipped.
									if (iii == i && jjj == j || !Double.isNaN(imageDatum) && !Double.isInfinite(imageDatum))
									{
										sum += imageDatum;
										count ++;
									}
								}
							}
						}
					}
 					
					t[ii][jj] = (float)sum/(float)count;
				}
			}
			
			thumbnail = t;
		}
	}
	
	public void setThumbnailImage(int nx, int ny, float[][] im)
	{
		this.nx = nx;
		this.ny = ny;
		thumbnail = im;
	}
	
	public float[][] getThumbnailImage()
	{
		return thumbnail;
	}
	
	public int getThumbnailWidth()
	{
		return nx;
	}
	
	public int getThumbnailHeight()
	{
		return ny;
	}
	
	public double getThumbnailPixelValue(int i, int j)
	{
		return (double)thumbnail[i][j];
	}
	
	public double getFactorX()
	{
		return factorX;
	}
	
	public double getFactorY()
	{
		return factorY;
	}
}
