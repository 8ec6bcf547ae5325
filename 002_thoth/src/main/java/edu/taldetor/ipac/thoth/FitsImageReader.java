package edu.taldetor.ipac.thoth;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.FitsFactory;
import nom.tam.fits.Header;
import nom.tam.fits.ImageHDU;
import nom.tam.image.compression.hdu.CompressedImageHDU;

public class FitsImageReader {

	// Variables
	private boolean				isCompressed		= false;
	private boolean 			readFlag			= false;
	private int					imageRows			= 0;
	private int					imageCols			= 0;
	private BasicHDU			hdu					= null;
	private Header				header;
	private Fits				fits				= null;	
	private float [][]			floatImage			= null;
	private int					numberOfHeaders;
	private int					hduNumberLoaded;	
	private String				fitsImageFile		= null;
	private String				bunit				= null;
	private String 				[][] stringImage 	= null;			
	private File				currentDir;				// Current directory	
	private Properties			properties;				// Properties for this application		
	private ImageIcon			icon;					// Icon for dialog boxes
	private Thoth				thoth;					// Parent GUI
	private ThothPanel			thothPanel;				// Thoth's panel, child of thoth GUI
	private JPanel				fitsImageTablePanel;	// Parent for reading FITS table-image file
	private WCS					wcs;					// World coordinate system
	

		
	//---------------------------------------------------------------------------------------
	// Constructor
	
	public FitsImageReader(JPanel panel, Thoth thothInstance, File directory) {
		
		fitsImageTablePanel = panel;
		thoth 				= thothInstance;
		this.currentDir		= directory;
		
		// Initialize progressBar
		this.thoth.getThothPanel().getProgressBar().setValue(10);
		thothPanel	= this.thoth.getThothPanel();
		properties	= Thoth.getProperties();
		icon		= this.thoth.getImageIcon();	 
	}
	
	
	//---------------------------------------------------------------------------------------
	// Method to read the chosen FITS image
	public void readFitsImage(String chosenFitsImageFile) {
	    
	    if (chosenFitsImageFile != null) {    	    	
	    		    	
	    	System.out.printf("Reading FITS image...\n");
	    	// Load Fits HDU
	    	loadFitsHDU();
	    	// hdu stays null when the chosen HDU is not a 2-D image, and then no image or WCS is built.
	    	if (hdu != null) {    	    		    		
	    		// Load image from Fits HDU  	
	    		loadFitsImage();	    		
	    		// World coordinate system
	    		wcs = new WCS(header);	    		
	    	}  
	    	System.out.printf("Done reading FITS image.\n");
	    }  

	    // The constructor sets the bar to 10; this sets it to 30 whether or not an image was read.
	    thoth.getThothPanel().getProgressBar().setValue(30);							
	}
	
	
	
	// Method to choose an input FITS file
	//-------------------------------------------------------
	
	public String chooseInputFitsImageFile() {
		
		System.out.printf("FitsImageReader class: function chooseInputFitsImageFile\n");
				
		// Open file-select dialog to choose input file
		MyFileChooser chooser = new MyFileChooser(fitsImageTablePanel, 300, 250);
		// Set current directory
		System.out.printf("Current directory = %s\n", currentDir.toString());
		chooser.setCurrentDirectory(currentDir);		
		// Limit files displayed
		TableFilter filter = new TableFilter();
		chooser.setFileFilter(filter);		
		chooser.setDialogTitle("Choose Input FITS-Image File for Table Import");
		
		int returnVal = chooser.showOpenDialog(thothPanel);
		
		String inputFullFilename = null;
		if(returnVal == JFileChooser.APPROVE_OPTION) {		
			// Fullfilename
			inputFullFilename = chooser.getSelectedFile().getAbsolutePath();
			// Remembers the folder for the next dialog and saves it as the workingDir property.
			currentDir = chooser.getCurrentDirectory();
			// Update workingDir
			properties.setProperty("workingDir",currentDir.toString());
		}		
		
		System.out.printf("Current directory = %s\n", currentDir.toString());		
		System.out.printf("File chosen =  %s\n",inputFullFilename);
		
		// Stays null when the dialog is cancelled.
		fitsImageFile = inputFullFilename;
		
		return inputFullFilename;
	}
	
	  
	//--------------------------------------------------------------------------------------
	// Inner class to limit files displayed to FITS files
	
	private class TableFilter extends FileFilter {
		public boolean accept(File f) {
			// Directories are accepted so the user can navigate into them.
			if(f.isDirectory()) {
				return true;
			}
			Utils utils = new Utils();
			String extension = utils.getExtension(f);
			if(extension != null) {
				String lowerCaseExtension = extension.toLowerCase();
				if(lowerCaseExtension.equals("fits")) {
					return true;
				}
				if(lowerCaseExtension.equals("fit")) {
					return true;
				}
				if(lowerCaseExtension.equals("fts")) {
					return true;
				}
				if(lowerCaseExtension.equals("fz")) {
					return true;
				}
				return false;
			}
			return false;
		}
		public String getDescription() {
			return "FITS-Image-File Import";
		}
	}


	
	// Utility class to enable file choosing
	//-------------------------------------------------------							
	private class Utils {
		public String getExtension(File f) {
			String ext = null;
			String s = f.getName();
			int i = s.lastIndexOf('.');
			// i > 0 gives names that start with a dot no extension, and i < length-1 rejects a
			// trailing dot: "m31.FITS" gives "fits", while ".fits" and "img." give null.
			if(i > 0 && i < s.length()-1) {
				ext = s.substring(i+1).toLowerCase();
			}
			return ext;
		}
	} 
	    
	
	

    // Method to load Fits HDU
	//-------------------------------------------------------
    private void loadFitsHDU() {
    	
    	fits = null;
    	
    	// Lets reading tolerate trailing bytes after the last HDU that do not form a valid HDU.
    	FitsFactory.setAllowTerminalJunk(true);    	    	
    	
		System.out.printf("Function loadFitsHDU: Attempting to get Fits object from FITS file (%s)...\n",fitsImageFile);
		try {
			fits = new Fits(fitsImageFile);
			// Reads all HDUs up front so that getNumberOfHDUs and getHDU(i) below see the whole
			// file.
			fits.read();
		}
		catch (FitsException fe) {
			System.err.printf("Function loadFitsHDU: FitsException raised in reading FITS file (%s)...\n",fitsImageFile);
			// Not a readable FITS file: no HDU is loaded, so the read flag stays false.
			return;
		}	
		    
		try {	    	

			int nHDUs				= fits.getNumberOfHDUs();
			numberOfHeaders			= nHDUs;
		    System.out.printf("Number of HDUs = %d\n",nHDUs);
		    
		    BasicHDU basicHDU		= null;
		    // Read the first HDU, unless there are several to choose from
		    int i 				= 0;		    		    		    
		    int ihdu 			= -1;
		    if (nHDUs > 1) {
		    	// Choose HDU to read in
		    	i = chooseHDU(nHDUs);
		    	// No image HDU to offer: nothing is loaded, so the read flag stays false.
		    	if (i < 0)
		    		return;
		    }
		    // hduNumberLoaded is 1-based: index 0 is reported as HDU 1.
		    hduNumberLoaded = i+1;
			
	    	System.out.printf("Selected HDU index: i = %d\n",i);
		    
	    	// Get HDU
	    	basicHDU			= fits.getHDU(i);
	    	Header basicHeader	= basicHDU.getHeader();
	    	int naxis			= basicHeader.getIntValue(basicHDU instanceof CompressedImageHDU ? "ZNAXIS" : "NAXIS");
	    	System.out.printf("i, naxis = %d, %d\n",i,naxis);
	    	// Only a 2-D image sets hdu, header and sizes; an HDU with NAXIS 0, such as an empty
	    	// primary HDU, or a cube, which the 2-D handlers cannot cast, leaves ihdu at -1.
	    	if (naxis == 2) {
	    		ihdu 		= i;
	    		hdu			= fits.getHDU(i);
	    		header		= hdu.getHeader();
	    		// isCompressed follows the loaded HDU itself. For a compressed image, NAXIS1/NAXIS2
	    		// describe the binary table holding it, so the image size comes from ZNAXIS1/ZNAXIS2.
	    		isCompressed = hdu instanceof CompressedImageHDU;
	    		if (isCompressed) {
	    			// Reads one image HDU from a user-chosen FITS file and keeps it as a float
	    			// array for display and a String array for the table, both imageRows by
	    			// imageCols, along with its header, BUNIT and WCS.
	    			imageCols = header.getIntValue("ZNAXIS1");
	    			imageRows = header.getIntValue("ZNAXIS2");
	    		} else {
	    			imageCols = header.getIntValue("NAXIS1");
	    			imageRows = header.getIntValue("NAXIS2");
	    		}
	    		System.out.printf("ihdu, naxis1, naxis2 = %d, %d, %d\n",ihdu,imageCols,imageRows);
	    		// Image units
	    		bunit = header.getStringValue("BUNIT");
	    		// A workaround for the situation when BUNIT keyword is missing:
	    		if (bunit == null) {
	    			// A header without BUNIT reports "DN".
	    			bunit = "DN";
	    		}	    		
		    }

		    if (ihdu == -1) 		    	
		    	System.out.printf("Function loadFitsHDU: No image extension found in FITS file: ihdu = %d\n",ihdu);		    		    								    				    
		}
		catch (FitsException fe) {
			System.err.printf("Function loadFitsHDU: FitsException raised in getting HDU object!\n");
		}
		catch (IOException ioe) {
			System.err.printf("Function loadFitsHDU: IOException raised in getting HDU object!\n");
		}		
	}

	
	// Method to choose HDU to read in
    //------------------------------------------------------------
	
	private int chooseHDU(int nhdus) {
		
		JOptionPane myPane = new JOptionPane();
		
		Object ans;
		Object []taskButtons = new Object[nhdus];
	
		// Map to relate HDU selection labels to HDU indices
		Map <Object,Integer> mapColNameToComboBoxIndex = new Hashtable<Object, Integer>();									
		
		int i = 0;
		for (int j=0; j<nhdus; j++) {

		    try {
		    	
			    // Get HDU
		    	BasicHDU basicHDU		= fits.getHDU(j);
		    	Header basicHeader		= basicHDU.getHeader();
		    	int naxis1				= basicHeader.getIntValue("NAXIS1");
		    	int naxis2				= basicHeader.getIntValue("NAXIS2");
		    	long znaxis				= basicHeader.getLongValue("ZNAXIS");
			    // Extension name
			    String extname			= basicHeader.getStringValue("EXTNAME");
			    if (extname == null) {
			    	int num = j+1;
			    	extname = "EXT"+String.format("%d",num);
			    }
				System.out.printf("----> j, extname = %d, %s\n",j,extname);
		    	// Debug		    			    		    		    	    
		    	System.out.printf("chooseHDU: j, naxis1, naxis2, znaxis, extname = %d, %d, %d, %d, %s\n",j,naxis1,naxis2,znaxis,extname);

			    // && binds tighter than ||, so an HDU qualifies if both NAXIS1 and NAXIS2 are
			    // positive, or if ZNAXIS is above 1.
			    if (naxis1 > 0 && naxis2 > 0 || znaxis > 1) {
				    String xtension = basicHeader.getStringValue("XTENSION");
				    boolean imageFlag = false;
				    boolean tableFlag = false;
				    boolean zimageFlag = false;				    
				    if (xtension != null) {				    	
				    	// xtension may have padding of blanks, so trim 
				    	String s = xtension.trim();
					    if (s.equals("IMAGE"))
					    	imageFlag = true;
					    if (s.equals("BINTABLE"))
					    	tableFlag = true;					    	
				    	// Check for default compressed-image extension
					    zimageFlag = basicHeader.getBooleanValue("ZIMAGE");
					    if (zimageFlag)
					    	isCompressed = true;
				    } else {
				    	if (i>0) { // Only the first HDU without an XTENSION keyword is offered
				    	 continue;
				    	}
				    }  
				    
				    // An HDU without an XTENSION keyword is treated as image data
				    boolean isThereImageData = (xtension == null);
				    if (imageFlag || zimageFlag) {
					    // Image data found				    	
					    isThereImageData = true;					    
				    } 
				    
				    if (isThereImageData) {				   				    	
				    	
					    // The label is the map key, and it stays unique because it carries the
					    // 1-based HDU number; a missing EXTNAME becomes "EXT" plus that number.
					    taskButtons[i] = String.format("HDU #%d: EXTNAME=%s, NAXIS1=%d, NAXIS2=%d", j+1, extname,naxis1,naxis2);		    	
					    
					    // Create map entry
					    mapColNameToComboBoxIndex.put(taskButtons[i], j);	
					    
					    i = i+1;				    	
				    }
			    }
		    }
			catch (FitsException fe) {
				System.err.printf("Function chooseHDU: FitsException raised in getting HDU object!\n");
			}
			catch (IOException ioe) {
				System.err.printf("Function chooseHDU: IOException raised in getting HDU object!\n");
			}	
		}
		
		// Number of image HDUs to choose from
		int nImageHdus = i;	
		
		// With nothing to offer, the error dialog is shown and -1 returned, so no HDU is read.
		if (nImageHdus == 0) {
			JOptionPane messageDialog = null;					
			JOptionPane.showMessageDialog(fitsImageTablePanel,
					"The FITS file has no image data; no image was read.\n",
					"No Image HDUs in FITS File",JOptionPane.ERROR_MESSAGE,icon);		
			return -1;			
		}		
		
		

		
		// Popup menu for HDU selection
		ans = null;
		// The dialog appears only with two or more choices. Cancel, or a single choice, takes
		// taskButtons[0], the first offered HDU, which need not be HDU index 0.
		if (nImageHdus>1) {
			ans = (Object)JOptionPane.showInputDialog(fitsImageTablePanel,
					"The selected FITS file contains "+nImageHdus+" HDUs with image data.\n"+
					"Please select the desired HDU.  Clicking on the \"Cancel\" button\n"+
					"will read in the first HDU.\n\n",
					"Select Input Image from FITS File",JOptionPane.QUESTION_MESSAGE,
					icon,taskButtons,taskButtons[0]);
		}	
		
		if (ans == null) {
			ans = (Object)taskButtons[0];
		}
		
		String key = (String)ans;
	    	    
		// The key always comes from taskButtons, so the map lookup finds an entry.
		int selectedHduIndex 	= mapColNameToComboBoxIndex.get(key);
	
    	System.out.printf("Index of selected HDU = %d\n",selectedHduIndex);
		return selectedHduIndex;
	}
	

	
	
    // Method to get image from HDU
	//-------------------------------------------------------
	
    private void loadFitsImage() {
    	
    	// Pixels are converted to physical values as BSCALE*raw + BZERO; a header missing either
    	// keyword uses 1 and 0, leaving values unchanged.
    	Object kernel	= null;
    	double bscale	= 1.0;
    	double bzero	= 0.0;

    	if (hdu != null) {
    		
        	System.out.printf("Function loadFitsImage: isCompressed = %b\n",isCompressed);  		
    		bscale 	= hdu.getHeader().getDoubleValue("BSCALE",1);
    		bzero 	= hdu.getHeader().getDoubleValue("BZERO",0);
    		
    		if (isCompressed) {
    		    
                ImageHDU imageHDU = null;
                try {
                	System.out.printf("Function loadFitsImage: Attempting to get imageHDU object...\n");
                	// Decompresses the tiles into an ordinary ImageHDU whose kernel is the pixel
                	// array.
                	imageHDU = ((CompressedImageHDU)hdu).asImageHDU();
                	System.out.printf("Function loadFitsImage: Got imageHDU object...\n");	                	
	            }
		        catch (FitsException fe) {
	            	System.out.printf("Function loadFitsImage: FitsException raised in getting imageHDU object!\n");
	            	return;
	            }	 	 	    
	            kernel = imageHDU.getKernel();		            
    		} else {
    			kernel = hdu.getKernel();
    		} 
    	}    	
    	System.out.printf("bscale, bzero = %f, %f\n",bscale,bzero);  
    	  
        // Get image array
        if (kernel == null) {
        	System.out.printf("Function loadFitsImage: kernel is null...\n");
        } else {
        	System.out.printf("Function loadFitsImage: kernel is not null...\n");
        }
         
        if (kernel != null) {
        	
        	if (isCompressed) { 
        	   		
        		float [][] data = null;
        		// The pixel type of a compressed image is in ZBITPIX; the BITPIX of the table that
        		// holds it does not describe the pixels.
        		int zbitpix	= hdu.getHeader().getIntValue("ZBITPIX");   
        		System.out.printf("zbitpix = %s\n", zbitpix);  
        		
	    		switch (zbitpix) {
					case 8:
			            data = handleByteImage(bscale,bzero,kernel);
						break;
					case 16:
			            data = handleShortImage(bscale,bzero,kernel);
						break;
					case 32:
			            data = handleIntegerImage(bscale,bzero,kernel);
						break;
					case -32:
			            data = handleFloatImage(bscale,bzero,kernel);
						break;
					case -64:
			            data = handleDoubleImage(bscale,bzero,kernel);
						break;
					default:
		                break;           
	            }
                // String image for table data
                stringImage = convertToStringImage(data);    
                // Read in float image for display
                floatImage = convertToFloatImage(data); 
        		
        	} else {

        		float [][] data = null;
        		int bitpix	= hdu.getHeader().getIntValue("BITPIX");;   
        		System.out.printf("bitpix = %s\n", bitpix);  
        		
	    		switch (bitpix) {
					case 64:
			            data = handleLongImage(bscale,bzero,kernel);
						break;
					case 8:
			            data = handleByteImage(bscale,bzero,kernel);
						break;
					case 16:
			            data = handleShortImage(bscale,bzero,kernel);
						break;
					case 32:
			            data = handleIntegerImage(bscale,bzero,kernel);
						break;
					case -32:
			            data = handleFloatImage(bscale,bzero,kernel);
						break;
					case -64:
			            data = handleDoubleImage(bscale,bzero,kernel);
						break;
					default:
		                break;           
	            }
                // String image for table data
                stringImage = convertToStringImage(data);    
                // Read in float image for display
                floatImage = convertToFloatImage(data);  	
        		
        	}	                
        	// readFlag becomes true only once the String image has been built.
        	if (stringImage != null) {        		
        		System.out.printf("Image HDU is was successfully loaded.\n"); 
        	    readFlag = true;
            } 
        } else {
        	System.out.printf("Image HDU is null!\n");	        	
        }    	   	
    }
    
    // Convert double image data to string image data for table use
	//--------------------------------------------------------------
	
    private String [][] convertToStringImage(double[][] image) {
    	// The kernel is indexed [row][column], with NAXIS2 rows and NAXIS1 columns, and must be at
    	// least imageRows by imageCols.
    	String [][]stringImage = new String[imageRows][imageCols]; 
		for (int i=0; i<imageRows; i++) {
			for (int j=0; j<imageCols; j++) {
				stringImage[i][j] = String.valueOf(image[i][j]);
			}
		}
		return stringImage;
    }  
    
    // Convert float image data to string image data for table use
	//--------------------------------------------------------------
	
    private String [][] convertToStringImage(float[][] image) {
    	String [][]stringImage = new String[imageRows][imageCols]; 
		for (int i=0; i<imageRows; i++) {
			for (int j=0; j<imageCols; j++) {
				stringImage[i][j] = String.valueOf(image[i][j]);
			}
		}
		return stringImage;
    } 
    
    
    // Convert short image data to string image data for table use
	//--------------------------------------------------------------
	
    private String [][] convertToStringImage(short[][] image) {
    	String [][]stringImage = new String[imageRows][imageCols]; 
		for (int i=0; i<imageRows; i++) {
			for (int j=0; j<imageCols; j++) {
				stringImage[i][j] = String.valueOf(image[i][j]);
			}
		}
		return stringImage;
    } 
    
    
    // Convert long image data to string image data for table use
	//--------------------------------------------------------------
	
    private String [][] convertToStringImage(long[][] image) {
    	String [][]stringImage = new String[imageRows][imageCols]; 
		for (int i=0; i<imageRows; i++) {
			for (int j=0; j<imageCols; j++) {
				stringImage[i][j] = String.valueOf(image[i][j]);
			}
		}
		return stringImage;
    }  
    
    
    // Convert 32-bit integer image data to string image data for table use
	//--------------------------------------------------------------
	
    private String [][] convertToStringImage(int[][] image) {
    	String [][]stringImage = new String[imageRows][imageCols]; 
		for (int i=0; i<imageRows; i++) {
			for (int j=0; j<imageCols; j++) {
				stringImage[i][j] = String.valueOf(image[i][j]);
			}
		}
		return stringImage;
    }  
    
    
    // Convert byte-array image data to string image data for table use
	//--------------------------------------------------------------
	
    private String [][] convertToStringImage(byte[][] image) {
    	String [][]stringImage = new String[imageRows][imageCols]; 
		for (int i=0; i<imageRows; i++) {
			for (int j=0; j<imageCols; j++) {
				stringImage[i][j] = String.valueOf(image[i][j]);
			}
		}
		return stringImage;
    } 
    

    // Convert double image data to floating-point image
	//--------------------------------------------------------------
	
    private float[][] convertToFloatImage(double[][] image) {
    	float [][] floatImage = new float[imageRows][imageCols]; 
		for (int i=0; i<imageRows; i++) {
			for (int j=0; j<imageCols; j++) {
				floatImage[i][j] = (float)image[i][j];
			}
		}
		return floatImage;
    } 

    
    // Convert float image data to floating-point image - same info, just to keep code general
    //---------------------------------------------------------------------------------------- 	
    private float[][] convertToFloatImage(float[][] image) {
    	float [][] floatImage = new float[imageRows][imageCols]; 
		for (int i=0; i<imageRows; i++) {
			for (int j=0; j<imageCols; j++) {
				floatImage[i][j] = (float)image[i][j];
			}
		}
		return floatImage;
    }
    

    // Convert short image data to floating-point image
	//--------------------------------------------------------------
	
    private float[][] convertToFloatImage(short[][] image) {
    	float [][] floatImage = new float[imageRows][imageCols]; 
		for (int i=0; i<imageRows; i++) {
			for (int j=0; j<imageCols; j++) {
				floatImage[i][j] = (float)image[i][j];
			}
		}
		return floatImage;
    } 
   	
    
    // Convert long image data to floating-point image
	//--------------------------------------------------------------
	
    private float[][] convertToFloatImage(long[][] image) {
    	float [][] floatImage = new float[imageRows][imageCols]; 
		for (int i=0; i<imageRows; i++) {
			for (int j=0; j<imageCols; j++) {
				floatImage[i][j] = (float)image[i][j];
			}
		}
		return floatImage;
    } 

    
    // Convert int image data to floating-point image
	//--------------------------------------------------------------
	
    private float[][] convertToFloatImage(int[][] image) {
    	float [][] floatImage = new float[imageRows][imageCols]; 
		for (int i=0; i<imageRows; i++) {
			for (int j=0; j<imageCols; j++) {
				floatImage[i][j] = (float)image[i][j];
			}
		}
		return floatImage;
    } 
    
    
 	// Convert byte image data to floating-point image
	//--------------------------------------------------------------
	
    private float[][] convertToFloatImage(byte[][] image) {
    	float [][] floatImage = new float[imageRows][imageCols]; 
		for (int i=0; i<imageRows; i++) {
			for (int j=0; j<imageCols; j++) {
				floatImage[i][j] = (float)image[i][j];
			}
		}
		return floatImage;
    } 
		
	    
	// Method to get an ArrayList of strings corresponding to 
	// the header cards of all HDUs
	//-----------------------------------------------------------------------------
	public List<String> getHeaderCards() {
		
		List<String> cards = new ArrayList<String>();
	
		int nHDus 	= fits.getNumberOfHDUs();
		
	    System.out.printf("Number of HDUs = %d\n",nHDus);
	    
		for (int i=0; i<nHDus; i++) {
			
	    	BasicHDU basicHDU = null;
			try {
		    	basicHDU = fits.getHDU(i);
		    }
		    catch (FitsException fe) {
		    	System.err.printf("FitsException raised in getting table HDU object!\n");
		    }
		    catch (IOException ioe) {
		    	System.err.printf("IOException raised in getting table HDU object!\n");
		    }
		    
		    Header header			= basicHDU.getHeader();
		    int nCards				= header.getNumberOfCards();
		    System.out.printf("Number of cards = %d\n",nCards);
		    
		    for (int j=0; j<nCards; j++) {
		    	// Retrieve one card per row
		    	String card = header.getCard(j);

		    	cards.add(card);
		    }
		}
		
		return cards;
	}


    
	
	//--------------------------------------------------------------------------
	// Accessor methods
	
	
	//---- getChosenFitsImageFile ----
	public String getChosenFitsImageFile() {
		return fitsImageFile;
	}
	
	//---- getReadFlag ----
	public boolean getReadFlag() {
		return readFlag;
	}
	
	//---- getImageRows ----
	public int getImageRows() {
		return imageRows;
	}
	
	//---- getImageCols ----
	public int getImageCols() {
		return imageCols;
	}
	
	//---- getBUNIT ----
	public String getBUNIT() {
		return bunit;
	}
	
	//---- getHDUNumberLoaded ----
	public int getHDUNumberLoaded() {
		return hduNumberLoaded;
	}
	
	//---- getNumberOfHeaders ----
	public int getNumberOfHeaders() {
		return numberOfHeaders;
	}
	
	//---- getFloatImage ----
	public float[][] getFloatImage() {
		return floatImage;
	}
	
	//---- getStringImage ----
	public String[][] getStringImage() {
		return stringImage;
	}
	
	//---- getWCS ----
	public WCS getWCS() {
		return wcs;
	}

	
	// Private methods
	//..................................................................
	private float [][] handleByteImage(double bscale, double bzero, Object kernel) {
		// FITS stores BITPIX 8 pixels as unsigned, but Java bytes are signed, so negatives are
		// shifted up by 256: -1 becomes 255 and -128 becomes 128.
		byte[][] byteData= (byte[][])(byte[][]) kernel;
		// The width comes from row 0, so the kernel must have at least one row and all rows must
		// be that long.
		float [][] floatData = new float[byteData.length][byteData[0].length];
		for (int i=0; i<byteData.length; i++) {
			for (int j=0; j<byteData[0].length; j++) {
				double val = (double)byteData[i][j];
				// Bytes are unsigned in FITS
				if (val < 0) {
					val = 256+val;
				}	
				floatData[i][j] = (float)(bscale*val + bzero);
			}
		}
		return floatData;
	}

	private float [][] handleShortImage(double bscale, double bzero, Object kernel) {
		short[][] shortData= (short[][])(short[][])kernel;
		float [][] floatData = new float[shortData.length][shortData[0].length];
		for (int i=0; i<shortData.length; i++) {
			for (int j=0; j<shortData[0].length; j++) {
				// Short pixels are signed; a BZERO of 32768 maps them onto the unsigned range, so
				// raw -32768 becomes 0 and raw 32767 becomes 65535.
				floatData[i][j] = (float)(bscale*shortData[i][j] + bzero);
			}
		}
		return floatData;
	}

	private float [][] handleIntegerImage(double bscale, double bzero, Object kernel) {
		int[][] intData= (int[][])(int[][])kernel;
		float [][] floatData = new float[intData.length][intData[0].length];
		for (int i=0; i<intData.length; i++) {
			for (int j=0; j<intData[0].length; j++) {
				// A float holds every integer only up to 2^24, so larger values round: 16777217
				// becomes 16777216.
				floatData[i][j] = (float)(bscale*intData[i][j] + bzero);
			}
		}
		return floatData;
	}

	private float [][] handleLongImage(double bscale, double bzero, Object kernel) {
		long[][] longData= (long[][])kernel;
		float [][] floatData = new float[longData.length][longData[0].length];
		for (int i=0; i<longData.length; i++) {
			for (int j=0; j<longData[0].length; j++) {
				floatData[i][j] = (float)(bscale*longData[i][j] + bzero);
			}
		}
		return floatData;
	}

	/**
	 * Unlike the other handlers, this scales the kernel's own array in place and returns that same
	 * array.
	 */
	private float [][] handleFloatImage(double bscale, double bzero, Object kernel) {
		float[][] floatData = (float[][])(float[][])kernel;
		for (int i=0; i<floatData.length; i++) {
			for (int j=0; j<floatData[0].length; j++) {
				floatData[i][j] = (float)(bscale*floatData[i][j] + bzero);
			}
		}	
		return floatData;
	}
	
	private float [][] handleDoubleImage(double bscale, double bzero, Object kernel) {
		double[][] doubleData= (double[][])(double[][])kernel;
		float [][] floatData = new float[doubleData.length][doubleData[0].length];
		for (int i=0; i<doubleData.length; i++) {
			for (int j=0; j<doubleData[0].length; j++) {
				floatData[i][j] = (float)(bscale*doubleData[i][j] + bzero);
			}
		}
		return floatData;
	}
}
