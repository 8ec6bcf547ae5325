package edu.taldetor.ipac.apt;

import java.awt.Graphics;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.ui.RefineryUtilities;

/**
 * This class extends the ImageArray class to read the 
 * image data into memory with random file access.
 */
public class RandomAccessImageArray extends ImageArray {
    private int                 dontShowBusyMessageFlag;
    private MessageJPanel       busyMessage;
    private DataInputStream     dis;
    private RandomAccessFile    fitsFile;

    /**
     * Creates an empty image holder. A flag of 0 shows the busy window during each read; any other
     * value keeps it hidden.
     */
    public RandomAccessImageArray(int dontShowBusyFlag) {
	
	this(0, 0, null);
	dontShowBusyMessageFlag = dontShowBusyFlag;
	busyMessage = new MessageJPanel();
	
    }
    
    public RandomAccessImageArray(int n1, int n2, float[][] image) {
    	super (n1, n2, image);
    	}
    
    // Reads the requested sub-image of the given plane and stores it in this ImageArray.
    public void readImageArray (RandomAccessFile file, int imagePlane, int n1, int n2, 
    		int iImageFirst, int jImageFirst, int iImageSize, int jImageSize, int bitpix, 
    		int bscaleFlag, double bscale, int bzeroFlag, double bzero) throws IOException {
		// Sub-image rows run along i and columns along j, so im is indexed [row][column] in file
		// order.
		float[][] 	im = new float[iImageSize][jImageSize];
		int		  	iImageLast = iImageFirst + iImageSize - 1;
		int			jImageLast = jImageFirst + jImageSize - 1;
		// Kept so that getDataInputStream reads from the same file that is being seeked here.
		fitsFile = file;
		
	    // In case image takes awhile to read in, create a busy message panel.
	    JFrame frame = new JFrame("Busy Loading Image...");
	    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	    frame.setContentPane(busyMessage);
	    frame.pack();
	    RefineryUtilities.centerFrameOnScreen(frame);
	    frame.setSize(400, 100);
	    
	    // The frame is built either way and disposed after reading, so the flag only controls
	    // whether it is visible.
	    if (dontShowBusyMessageFlag == 0) {
	    	frame.setVisible(true);
	    	}
	    else {
	    	frame.setVisible(false);
	    	}
		
		try {
		switch (bitpix) {
			case 8 : {
				int wordsize = 1;
				// The offset is added to the current pointer, so the file must already sit at the
				// start of the data. Rows hold n1 pixels and planes n1*n2. Example: n1=100,
				// n2=200, plane 1, first row 10, first column 5 at 16 bits gives
				// 2*(1000+5+20000)=42010 bytes.
				long fp = file.getFilePointer();
				fp += (long) wordsize*((long) iImageFirst*n1 + jImageFirst + (long) imagePlane*n1*n2);
				file.seek(fp);	// ensures we're at correct starting row
				byte[] dbuf = new byte[jImageSize*wordsize];
	
				for(int i = 0; i <= (iImageLast - iImageFirst); i++) {
				    // Reads exactly one sub-image row, which also moves the file pointer past it;
				    // the skip below relies on this.
				    dis = getDataInputStream(dbuf);
	
				    for(int val,j=0; j<jImageSize;) {
						val = dis.readByte();
						// Maps signed bytes to the unsigned range 0..255, so -1 becomes 255.
						if(val<0) {val = 256+val;}
						im[i][j++] = val;
				    	}
				    
				    // Skip the rest of the row to take us to next data row.
				    fp = file.getFilePointer();
				    // This equals n1 - jImageSize pixels: the rest of this row plus the leading
				    // columns of the next. Example: n1=100 with 30 columns read skips 70 pixels,
				    // or 140 bytes at 16 bits.
				    fp += wordsize*(n1 - (jImageLast + 1) + jImageFirst);
				    file.seek(fp);
				    }
				
				break;
				}
	
			case 16 : {
				int wordsize = 2;
				long fp = file.getFilePointer();
				fp += (long) wordsize*((long) iImageFirst*n1 + jImageFirst + (long) imagePlane*n1*n2);
				file.seek(fp);	// ensures we're at correct starting row
				byte[] dbuf = new byte[jImageSize*wordsize];
	
				for(int i = 0; i <= (iImageLast - iImageFirst); i++) {    
				    dis = getDataInputStream(dbuf);
				    
				    // DataInputStream reads big-endian values, which matches FITS byte order.
				    for (int j=0;j<jImageSize;) 
				    	{im[i][j++] = dis.readShort();}
		    		
				    // Skip the rest of the row to take us to next data row.
				    fp = file.getFilePointer();
				    fp += wordsize*(n1 - (jImageLast + 1) + jImageFirst);
				    file.seek(fp);
				    }
				    
				break;
			    }
			    
			case 32 : {		// 4-byte integers
				int wordsize = 4;    
				long fp = file.getFilePointer();
				fp += (long) wordsize*((long) iImageFirst*n1 + jImageFirst + (long) imagePlane*n1*n2);
				file.seek(fp);	// ensures we're at correct starting row
				byte[] dbuf = new byte[jImageSize*wordsize];
	
				for(int i = 0; i <= (iImageLast - iImageFirst); i++) {    
				    dis = getDataInputStream(dbuf);
				    
				    for (int j=0;j<jImageSize;) 
				    	{im[i][j++] = dis.readInt();}
				    
				    // Skip the rest of the row to take us to next data row.
				    fp = file.getFilePointer();
				    fp += wordsize*(n1 - (jImageLast + 1) + jImageFirst);
				    file.seek(fp);
				    }
				    
				break;
			    }
			    
			case -32 : {	// Java IEEE 4-byte reals
				int wordsize = 4;
				long fp = file.getFilePointer();
				fp += (long) wordsize*((long) iImageFirst*n1 + jImageFirst + (long) imagePlane*n1*n2);
				file.seek(fp);	// ensures we're at correct starting row
				byte[] dbuf = new byte[jImageSize*wordsize];
				
				for(int i = 0; i <= (iImageLast - iImageFirst); i++) {
				    dis = getDataInputStream(dbuf);
		
				    for(int j=0;j<jImageSize;) {
				    	im[i][j++] =  dis.readFloat();
				    	}
			    
				    // Skip the rest of the row to take us to next data row.
				    fp = file.getFilePointer();
				    fp += wordsize*(n1 - (jImageLast + 1) + jImageFirst);
				    file.seek(fp);
				    }
				    
				break;
			    }
	
			case -64 : {	// Java IEEE 8-byte reals
				int wordsize = 8;
				long fp = file.getFilePointer();
				fp += (long) wordsize*((long) iImageFirst*n1 + jImageFirst + (long) imagePlane*n1*n2);
				file.seek(fp);	// ensures we're at correct starting row
				byte[] dbuf = new byte[jImageSize*wordsize];
				
				for(int i = 0; i <= (iImageLast - iImageFirst); i++) {
				    dis = getDataInputStream(dbuf);
				    
				    for(int j=0;j<jImageSize;) {
				    	// Doubles are narrowed to float, keeping only about seven significant
				    	// digits.
				    	im[i][j++] = (float) dis.readDouble();
				    	}
				    	
			    	// Skip the rest of the row to take us to next data row.
			    	fp = file.getFilePointer();
			    	fp += wordsize*(n1 - (jImageLast + 1) + jImageFirst);
			    	file.seek(fp);
			    	}
			    	
				break;
			    }
	
	    // For any other BITPIX nothing is read, and the zero-filled array is still stored below.
	    default : System.out.printf("Error: FITS image has invalid BITPIX.\n"); 
	    }
		} catch (UncheckedIOException e) { throw e.getCause(); } finally {
		frame.dispose();
		}
		// Either flag applies bscale*raw + bzero using both values, so the value whose flag is off
		// must still be neutral (1 for bscale, 0 for bzero).
		if ((bscaleFlag == 1) || (bzeroFlag == 1)) {
			System.out.printf("Applying BSCALE (%f) and/or BZERO (%f).\n", bscale, bzero);
	    for (int i = 0; i < iImageSize; i++) {
			for (int j = 0; j < jImageSize; j++) {
				im[i][j] = (float)(bscale*im[i][j] + bzero);
		    	}
		    }
		}

		int flipFlag = 0; // 0 = no, 1 = yes flip the image.
	    if (flipFlag == 1) {
		float[][] im2 = new float[iImageSize][jImageSize];
			System.out.printf("Flipping image...\n");
			for (int i = 0; i < iImageSize; i++) {
			// Row i takes source row iImageSize-1-i, reversing the row order.
			int k = iImageSize-1-i;
			for (int j = 0; j < jImageSize; j++) {
		    	im2[i][j] = im[k][j];
			    }
			}
			setImageArray(jImageSize, iImageSize, im2);
	    	}
	    else {
	    	// The column count is passed first, then the row count.
	    	setImageArray(jImageSize, iImageSize, im);
	    	}
    	}
    	
    /**
     * Fills dbuf from fitsFile's current position and wraps it in a new stream. On IOException the
     * message is printed and the exception is rethrown unchecked.
     */
    private DataInputStream getDataInputStream(byte[] dbuf) {
		try { fitsFile.readFully(dbuf); dis=new DataInputStream(new ByteArrayInputStream(dbuf)); }
		catch (IOException e) {System.err.println("Error reading data input stream."); throw new UncheckedIOException(e);}
		return dis;
    	}
    
    private class MessageJPanel extends JPanel {
    	@Override
    	public void paintComponent(Graphics g) {
    		super.paintComponent(g);
    		g.drawString("Busy loading image (may take many seconds)...", 50, 20);
    		}
    	}
    	
}
