package edu.taldetor.ipac.apt;

import nom.tam.fits.Fits;

  /**
    * Initializes FITS image data:  Reads data from the FITS file, 
    *		then calculates various image stretch parameters for 
    *		the display.
    * <br>
    */
  public class ImageInitialize {
	  
  	/**
  	 * These are static: status and the last file name are shared by all instances, so
  	 * setImageStatus on any instance changes what getImageStatus returns for all.
  	 */
  	private static int status;
  	private static String imageFile;
	
        private ReadFitsFile readFitsFile;
	private ImageCalculator imageCalculator;
        
	private ControlJFrame controlJFrame;
	
  	/**
  	  * Constructor with accompanying GUI component.
  	  */
  	public ImageInitialize(ControlJFrame cjf) {
	  	
  		// Status is reset to 0 before controlJFrame is assigned.
  		this(0);
  		controlJFrame = cjf;   
  	}
  	/**
  	  * Constructor.
  	  */
  	public ImageInitialize(int stat) {
	  	
  		// Sets image status.
		setImageStatus(stat);    
  	}
        public ReadFitsFile getReadFitsFile() {
        	return readFitsFile;
        }
        public ImageCalculator getImageCalculator() {
        	return imageCalculator;
        }
	
  	/**
  	  * Set image status to an integer value.
  	  */
  	public void setImageStatus(int stat) {
	  	
  	  	status = stat;
  	}
  	
  	/**
  	  * Returns the current image status.  
  	  * <br>
  	  * @return The status value.
  	  */
  	public static int getImageStatus() {
	
	  	return status;
  	}
	
  	/**
  	  * Returns the current FITS image file.  
  	  * <br>
	  * @return A string for the filename.
  	  */
  	public static String getImageFile() {
	
	  	return imageFile;
  	}
	
	
  	/**
  	  * Read FITS image data from specified file.
  	  * <br>
	  * @param file    image file to be processed
  	  */
  	public void readImage(String file) {
  	
            // Each read replaces the previous ReadFitsFile, and with it the data that
            // setupImageData uses.
            readFitsFile = new ReadFitsFile(controlJFrame);
            Fits fits = readFitsFile.checkWhetherFitsFileIsCompressed(file);
            boolean isCompressed = false;
            // A non-null Fits means the file was detected as compressed. It is passed on below,
            // and it can be null when only the .fz name matched.
            if (fits != null) isCompressed = true;
            System.out.printf("isCompressed = %b\n", isCompressed);
  	    int len = file.length();
            final String FZ_FILEEXTENSION = ".fz";
  	    // The file name needs at least three characters, or substring throws. "IMG.FZ" also
  	    // matches, since case is ignored.
  	    if (file.substring(len - (FZ_FILEEXTENSION.length())).equalsIgnoreCase(FZ_FILEEXTENSION)|| isCompressed) {
  	    	readFitsFile.parseFzFitsTableFile(file, 1, fits);
  	    } else {
                readFitsFile.openFile(file);
                readFitsFile.readFile(file, 1);
                readFitsFile.closeFile();
            }    
  	    // The file name is recorded only after the read returns without throwing.
  	    imageFile = file; 
  	}
    
	
  	/**
  	  * Sets up image data, creates image calculator object, and calculates 
	  *	stretch data.
	  * <br>
	  * @param controlState control parameters; a new imageCalculator
	  * 	object (which holds image-stretch statistics) is created.
  	  */
  	public void setupImageData(ControlState controlState) {
      
  	    // Set up image data.
	    
	    if (readFitsFile == null) {
            	// Without a prior readImage, nothing is set up, and imageCalculator keeps its
            	// earlier value.
            	System.out.printf("readFitsFile == null\n");
            	return;
            } 
            if (readFitsFile.getHDU() == null) {
            	System.out.printf("readFitsFile.getHDU() == null\n");
            }
            else {
	    	
  		// Set default image boundaries to those read from FITS file.
		int iImageFirst = readFitsFile.getHDU().get_iImageFirst();
		int jImageFirst = readFitsFile.getHDU().get_jImageFirst();
		int iImageSize = readFitsFile.getHDU().get_iImageSize();
		int jImageSize = readFitsFile.getHDU().get_jImageSize();
		
  		// The boundaries are stored before the calculator is built, since it receives the same
  		// controlState. The histogram reads them back in this order.
  		controlState.setSubImageBoundaries(iImageFirst, jImageFirst, 
		    				iImageSize, jImageSize);
				
			
		imageCalculator = new ImageCalculator(controlJFrame, readFitsFile, 
							controlState);
		imageCalculator.calcExtrema();
		imageCalculator.calcImageStretchStatistics();
		
		    
	    }
	    
  	}
	
}
