/*
 * Loads one image from a FITS file into an HDU object for display, by one of two paths. readFile
 * walks the file itself through the RandomAccessFile opened by openFile, in 2880-byte blocks of
 * 80-character header cards. parseFzFitsTableFile goes through the nom.tam.fits library for
 * tile-compressed files, optionally reusing the open Fits returned by
 * checkWhetherFitsFileIsCompressed. Both paths send every card through processHeaderCard, can echo
 * the headers to a scratch text listing, and ask the user for an image HDU and an image plane
 * through dialogs. They then size the display window and attach the pixels as a
 * RandomAccessImageArray. Callers read the outcome through getHDU, getSelectedHduIndex and
 * getSelectedImagePlane; fields such as nhdus, hdus, hduFilePointer and the skip flags carry state
 * between these steps.
 */
package edu.taldetor.ipac.apt;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import jregex.Matcher;
import jregex.Pattern;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.FitsFactory;
import nom.tam.fits.Header;
import nom.tam.image.compression.hdu.CompressedImageHDU;

public class ReadFitsFile
{
  /**
   * Fixed capacity of hdus and hduFilePointer for the readFile path; readFile scans at most this
   * many HDUs before giving up on finding the end of the file.
   */
  private static final int MAXIMAGEHDUS=100;
  /**
   * Only the four-argument overloads assign the two skip flags, so a value set there stays in
   * force for every later call on the same instance.
   */
  private boolean skipChooseHdu = false;
  private boolean skipLoadImageArray = false;
  /**
   * In readFile this counts the HDUs whose headers were read, and it also serves as the slot index
   * into hduFilePointer while scanning; in the compressed path chooseFzFitsFileHDU overwrites it
   * with the number of image HDUs.
   */
  private int nhdus=0;
  private int selectedHduIndex = 0;
  private int selectedImagePlane = 0;
  private int dontShowBusyDialogFlag = 0;
  /**
   * Byte offset of the first data byte of each HDU, recorded by
   * positionFilePointerAtImageBeginning; readFile seeks back to the selected entry before reading
   * pixels.
   */
  private long hduFilePointer[] = new long[MAXIMAGEHDUS];
  private String fitsHdrFile;
  /**
   * Set by openFile; readHeader and the positioning methods read through it, and closeFile
   * releases it.
   */
  private RandomAccessFile input;
  /**
   * Destination of the header listing; openFitsHdrFile swaps in an in-memory Formatter when the
   * file cannot be created, so the format calls still succeed.
   */
  private Formatter output;
  private Properties properties;
  private HDU primaryHdu;
  private HDU selectedHdu;
  /**
   * One parsed HDU per header, in file order; the compressed path replaces the array with a larger
   * one when a file holds more than MAXIMAGEHDUS HDUs.
   */
  private HDU hdus[] = new HDU[MAXIMAGEHDUS];
  private ImageIcon icon = APT.icon;
  private ControlJFrame controlJFrame;

  /**
   * When the three-argument overload sets this, parseFzFitsTableFile reads from it instead of
   * opening the file and leaves it open for the caller.
   */
  private Fits fitsObject = null;

  public ReadFitsFile(ControlJFrame cjf) {

     controlJFrame = cjf;
  }

  /**
   * Accepts null so that callers can pass a Fits whose construction failed; an error on close is
   * only logged.
   */
  private void closeFits(Fits f) {
     if (f == null) return;
     try {
        f.close();
     }
     catch (IOException ioe) {
        System.err.printf("IOException raised in closing FITS file!\n");
     }
  }
  
  /**
   * Prints the HDU count and, per HDU, the card count; the text of each card is printed only when
   * APT.verbose is positive.
   */
  private void listAllFitsHeaderCardsInFzFitsTableFile(Fits f) {

     int nHDUs = f.getNumberOfHDUs();
     System.out.printf("Number of HDUs = %d\n", nHDUs);
     for (int i = 0; i < nHDUs; i++) {
        if (APT.verbose>0) System.out.printf("i = %d\n", i);
        BasicHDU basicHDU = null;
        try {
           basicHDU = f.getHDU(i);
        }
        catch (FitsException fe) {
           System.err.printf("FitsException raised in getting table HDU object!\n");
        }
        catch (IOException ioe) {
           System.err.printf("IOException raised in getting table HDU object!\n");
        }
        Header header = basicHDU.getHeader();
        int nCards = header.getNumberOfCards();
        System.out.printf("Number of cards = %d\n", nCards);
        for (int j = 0; j < nCards; j++) {
           String card = header.getCard(j);
           if (APT.verbose>0) System.out.printf("j, card = %d, [%s]\n", j, card); 
        }
     }

  }

  /**
   * Converts a decompressed 8-bit kernel to floats with physical = bscale * raw + bzero; for
   * example, bscale 2 and bzero 100 turn a raw 5 into 110. The row length of row 0 is used for
   * every row, so the array must be rectangular with at least one row.
   */
  private float[][] handleByteImage(double bscale, double bzero, Object o) {

     byte  [][] byteData = (byte  [][]) o;
     float [][] floatData = new float [byteData.length][byteData[0].length];
     for (int i=0; i<byteData.length; i++) {
        for (int j=0; j<byteData[0].length; j++) {
           floatData[i][j] = (float)(bscale * byteData[i][j] + bzero);
        }
     }
     return floatData;
  }

  /**
   * Same scaling as handleByteImage for a 16-bit kernel; with bscale 1 and bzero 32768 a raw -1
   * becomes 32767.
   */
  private float[][] handleShortImage(double bscale, double bzero, Object o) {

     short [][] shortData = (short [][]) o;
     float []   [] floatData = new float [shortData.length][shortData[0].length];
     for (int i=0; i<shortData.length; i++) {
        for (int j=0; j<shortData[0].length; j++) {
           floatData[i][j] = (float)(bscale * shortData[i][j] + bzero);
        }
     }
     return floatData;
  }

  /**
   * Same scaling for a 32-bit integer kernel; the product is done in double and only then narrowed
   * to float.
   */
  private float[][] handleIntegerImage(double bscale, double bzero, Object o) {

     int   [][] intData = (int   [][]) o;
     float []   [] floatData = new float [intData.length][intData[0].length];
     for (int i=0; i<intData.length; i++) {
        for (int j=0; j<intData[0].length; j++) {
           floatData[i][j] = (float)(bscale * intData[i][j] + bzero);
        }
     }
     return floatData;
  }

  /**
   * Same scaling for a 64-bit floating kernel; values outside float range become infinities when
   * narrowed.
   */
  private float[][] handleDoubleImage(double bscale, double bzero, Object o) {

     double[][] doubleData = (double[][]) o;
     float []   [] floatData = new float [doubleData.length][doubleData[0].length];
     for (int i=0; i<doubleData.length; i++) {
        for (int j=0; j<doubleData[0].length; j++) {
           floatData[i][j] = (float)(bscale * doubleData[i][j] + bzero);
        }
     }
     return floatData;
  }

  /**
   * Counts the flagged image HDUs into nhdus. With more than one, it shows a dialog whose option
   * labels double as keys in a map back to the HDU index, and Cancel picks the first label.
   * Otherwise it returns the index of the single flagged HDU, or 1 when none is flagged.
   */
  private int chooseFzFitsFileHDU(Fits fits, boolean[] isImageHDU) {

     int selectedHduIndex, i, j;
     Header header;

     /*
      * Find out how many of the HDUs in the FITS file are image HDUs:
      */ 
     int count = 0;
     for (i=0; i<isImageHDU.length; i++) {
        if (isImageHDU[i]) count++;
     }
     nhdus = count;

     if (count > 1) {

        JOptionPane jOptionPane = new JOptionPane();
        Object[] taskButtons = new Object[count];
        Map<Object, Integer> mapColNameToComboBoxIndex = new Hashtable<Object, Integer>();
        j = 0;
        for (i=0; i<isImageHDU.length; i++) {
           if (isImageHDU[i]) {
              try {
                 header = fits.getHDU(i).getHeader();
              /*
               * EXTNAME is an OPTIONAL keyword...if there is none, set to "EXT[i]":
               */
                 long naxis1 = header.getLongValue("ZNAXIS1");
                 // Compressed HDUs carry the image size under ZNAXIS1/ZNAXIS2, so those are shown
                 // instead of NAXIS1/NAXIS2; a missing EXTNAME gives a one-based label, so index 2
                 // shows as EXT3.
                 long naxis2 = header.getLongValue("ZNAXIS2");
                 String extname = header.getStringValue("EXTNAME");
                 if (extname == null) {
                    int num = i+1;
                    extname = "EXT" + String.format("%d", num);
                 }
                 System.out.printf("chooseFzFitsFileHDU: i, naxis1, naxis2, extname = %d, %d, %d, %s\n", i, naxis1, naxis2, extname);
                 // An HDU with a ZTENSION other than IMAGE is skipped without advancing j, so its
                 // slot in taskButtons stays null; an HDU with no ZTENSION is listed.
                 String ztension = header.getStringValue("ZTENSION");
                 if (ztension != null) {
                    boolean imageFlag = ztension.trim().equals("IMAGE");
                    if (!imageFlag) continue;
                 }

                 // The label itself is the map key, so two HDUs with identical labels would share
                 // one entry; the stored value is the zero-based index into the file.
                 taskButtons[j] = String.format("HDU #%d: EXTNAME=%s, NAXIS1=%d, NAXIS2=%d", i+1, extname, naxis1, naxis2);
                 mapColNameToComboBoxIndex.put(taskButtons[j], i);
                 j++;
              }
              catch (FitsException fe) {
                 fe.printStackTrace(System.err);
              }
              catch (IOException ioe) {
                 System.err.printf("IOException raised in getting table HDU object!\n");
              }
           }
        }

        // showInputDialog returns the chosen label object, or null when the dialog is cancelled or
        // closed.
        Object ans = JOptionPane.showInputDialog(controlJFrame,
                         "The selected FITS file contains " + count + 
                         " HDUs with image data.\nPlease select the desired HDU.  Clicking on the \"Cancel\" button\nwill read in the " +
                         "first HDU.\n\n",
                         "Select Input Image from FITS File (chooseFzFitsFileHDU)",
                         JOptionPane.QUESTION_MESSAGE,
                         icon, taskButtons,
                         taskButtons[0]);
        if (ans == null) {
           ans = taskButtons[0];
        }
        String key = (String) ans;
        selectedHduIndex = (int) mapColNameToComboBoxIndex.get(key);
     }
     else {
        // With zero or one flagged HDU no dialog is shown: the scan returns the first flagged
        // index and keeps 1 only when nothing is flagged.
        selectedHduIndex = 1;
        for (i=0; i<isImageHDU.length; i++) {
           if (isImageHDU[i]) { selectedHduIndex = i; break; }
        }
     }
     System.out.printf("Index of selected HDU = %d\n", selectedHduIndex);
     return selectedHduIndex;
  }

  /**
   * Opens and reads the whole file with the library and reports whether any HDU is a
   * tiled-compressed image. It returns the still-open Fits when some HDU has ZNAXIS above 1 and
   * ZIMAGE true; otherwise it closes the file and returns null, as it also does when the
   * constructor failed.
   */
  public Fits checkWhetherFitsFileIsCompressed(String name) {

       Fits f = null;
       Header header;
       int i;
       boolean isCompressed;

    /*
     * Tolerate trailing bytes after the last HDU:
     */
       FitsFactory.setAllowTerminalJunk(true);

       try {
           f = new Fits(name);
           f.read();
       }
       catch (FitsException fe) {
           System.out.printf("Caught FitsException!\n");
           fe.printStackTrace(System.err);
       }

     /*
      * Get the number of HDUs in the FITS file:
      */
       if (f == null) return null;
       int numberOfHDUs = f.getNumberOfHDUs();
       System.out.printf("Number of HDUs = %d\n", numberOfHDUs);
       isCompressed = false;
       for (i=0; i<numberOfHDUs; i++) {
          try {
              header = f.getHDU(i).getHeader();
              long   n    = header.getLongValue (    "ZNAXIS");
              String c    = header.getStringValue(    "CHECKSUM");
              String s    = header.getStringValue(    "ZTENSION");
              System.out.printf("znaxis, checksum, ztension = %d, %s, %s\n", n, c, s);
              // The loop stops at the first HDU meeting both tests; later HDUs are not examined.
              if (n>1 && header.getBooleanValue("ZIMAGE")) {
                 isCompressed = true;
                 break;
              }
           } catch (FitsException fe) {
              fe.printStackTrace(System.err);
           }
           catch (IOException ioe) {
              System.err.printf("IOException raised in getting table HDU object!\n");
           }
       }
       if (!isCompressed) { closeFits(f); f = null; }
       return f;
   }

  /**
   * Sets both skip flags and then runs the two-argument parse; the flags remain set for later
   * calls.
   */
  public void parseFzFitsTableFile(String fzFile, int origFileFlag, boolean skipChooseHdu1, boolean skipLoadImageArray1) {
    
     this.skipChooseHdu = skipChooseHdu1;
     this.skipLoadImageArray = skipLoadImageArray1;
     parseFzFitsTableFile(fzFile, origFileFlag);

  }  

  /**
   * Stores an already opened Fits so that the parse reuses it instead of opening fzFile again; it
   * stays stored for later calls as well.
   */
  public void parseFzFitsTableFile(String fzFile, int origFileFlag, Fits f1) {
    
     this.fitsObject = f1;
     parseFzFitsTableFile(fzFile, origFileFlag);
  }  

  /**
   * Parses every HDU header through the library and flags the HDUs whose ZNAXIS exceeds 1 as
   * images, leaving without an image when none qualifies. It then picks an HDU and a plane, and
   * decompresses the chosen HDU into a float array. It closes the Fits only when it opened the
   * file itself, and always closes the header listing.
   */
  public void parseFzFitsTableFile(String fzFile, int origFileFlag) {

     RandomAccessFitsRecord record;
     String slash;
     int i, j, iSelected;
     Header header;
     Fits f = null;
     record = new RandomAccessFitsRecord();
     boolean hasImageHDU;
     boolean [] isImageHDU;

     properties = APT.getProperties();
     // The maximumImageSize property must be present and hold an integer; otherwise
     // Integer.valueOf throws NumberFormatException before anything is read.
     int maxImageSize = Integer.valueOf(properties.getProperty("maximumImageSize"));
     // With origFileFlag 1 the header listing goes to fitsHdr.txt in the scratch directory,
     // starting with the image file name and the time it was opened.
     if (origFileFlag == 1) {
        slash = System.getProperty("file.separator");
        fitsHdrFile = properties.getProperty("scratchDir") + slash + "fitsHdr.txt";
        output = openFitsHdrFile(fitsHdrFile);
        output.format("Image_file = %s\n", fzFile);
        Date dateFitsHdrFileOpened = new Date();
        output.format("Date_time = %s\n", String.format("%s", dateFitsHdrFileOpened.toString()));
     }

     if (fitsObject == null) {
       /*
        * Tolerate trailing bytes after the last HDU:
        */
           FitsFactory.setAllowTerminalJunk(true);

           try {
               f = new Fits(fzFile);
               f.read();
           }
           catch (FitsException fe) {
               System.out.printf("Caught FitsException!\n");
               fe.printStackTrace(System.err);
               // The method gives up only when the constructor itself failed; if construction
               // succeeded and read() failed, parsing continues with whatever HDUs were read.
               if (f == null) {
                  showNoImageDataMessage(fzFile);
                  closeFitsHdrFile();
                  return;
               }
           }
     }
     else {
        f = fitsObject;
     }

     /*
      * Get the number of HDUs in the FITS file:
      */
       int numberOfHDUs = f.getNumberOfHDUs();
       System.out.printf("Number of HDUs = %d\n", numberOfHDUs);

/*
 * Loop over all HDUs and identify HDUs with image data:
 */
     hasImageHDU = false;
     isImageHDU  = new boolean[numberOfHDUs];
     // Grows hdus when the file holds more than MAXIMAGEHDUS HDUs, so every index j below has a
     // slot.
     if (numberOfHDUs > hdus.length) {
        hdus = new HDU[numberOfHDUs];
     }
     for (j=0; j<numberOfHDUs; j++) {

          try {

              header = f.getHDU(j).getHeader();
              long   n    = header.getLongValue (    "ZNAXIS");
              String c    = header.getStringValue(    "CHECKSUM");
              String s    = header.getStringValue(    "ZTENSION");
              System.out.printf("znaxis, checksum, ztension = %d, %s, %s\n", n, c, s);
              if (n > 1) {
                 isImageHDU[j] = true;
                 hasImageHDU   = true;
              }

              // Every HDU gets a fresh HDU object whether or not it holds an image; index 0 is
              // always marked as the primary HDU.
              hdus[j] = new HDU();
              if (j == 0) {
                 primaryHdu = hdus[j];
                 primaryHdu.setPrimary();
              }

              parseCardsFromFzFitsFile(f, record, hdus[j], origFileFlag, j);
           } catch (FitsException fe) {
              fe.printStackTrace(System.err);
           }
           catch (IOException ioe) {
              System.err.printf("IOException raised in getting table HDU object!\n");
           }
     }

  /*
   * If there are no image HDUs, pop up an error message and 
   * return without an image...
   */
     if (!hasImageHDU) {
        if (fitsObject == null) closeFits(f);
        showNoImageDataMessage(fzFile);
        closeFitsHdrFile();
        return;
     }

     // With skipChooseHdu set, index 1 (the first extension after the primary) is taken directly,
     // without consulting isImageHDU.
     if (skipChooseHdu) {
        iSelected = 1;
     } else {
        iSelected = chooseFzFitsFileHDU(f, isImageHDU);
     }
     selectedImagePlane = 0;
     selectedHduIndex = iSelected;
     // selectedHduIndex and selectedHdu are published before the pixels are loaded, so they stay
     // set if loading is skipped.
     selectedHdu = hdus[selectedHduIndex];

     /*
      * Sets the area to display the subimage:
      */
     selectedHdu.recomputeImageSize(maxImageSize, controlJFrame);

     int bp    = selectedHdu.getBitPix();
     int naxis = selectedHdu.getNAXIS();
     int naxis1= selectedHdu.getNAXIS1();
     int naxis2= selectedHdu.getNAXIS2();
     int naxis3= selectedHdu.getNAXIS3();
     int bunitFlag = selectedHdu.getHasBUNIT();

     // The plane dialog appears only for a cube; for example, NAXIS 3 with NAXIS3 4 offers four
     // planes, while a 2-D image uses plane 0.
     if (naxis>2 && naxis3>1) {
        selectedImagePlane = chooseImagePlane();
     } else {
        selectedImagePlane = 0;
     }

     float data[][] = null;
     // With skipLoadImageArray set, only the header information is kept and no pixels are
     // decompressed.
     if (!skipLoadImageArray) {

        BasicHDU tableHDU = null;
        /*
         * If there is image data, retrieve the image:
         */
         try {
             tableHDU = f.getHDU(iSelected);
             // asImageHDU decompresses the tiles, and the kernel is a 2-D array whose element type
             // depends on the image bit depth, so the float cast below may fail.
             Object o = ((CompressedImageHDU)tableHDU).asImageHDU().getKernel();
	     double bscale = tableHDU.getHeader().getDoubleValue("BSCALE", 1.0);
	     double bzero  = tableHDU.getHeader().getDoubleValue("BZERO",  0.0);
             try {
                data = (float[][]) o;
                // Float data is rescaled in place, and only when the header gives a non-identity
                // BSCALE or BZERO; with the defaults 1.0 and 0.0 the pixels are used as decoded.
                if (bscale != 1.0 || bzero != 0.0) {
                      for (i=0; i<data.length; i++) {
                         for (j=0; j<data[0].length; j++) {
                            data[i][j] = (float)(bscale * data[i][j] + bzero);
                         }
                      }
                }
             }
             catch (ClassCastException cce) {
                System.err.println("ClassCastException raised after trying to get float[][] image!  Now try the appropriate handler...");
                if (tableHDU != null) {
                   System.err.println("tableHDU is not null...");
                   // For non-float kernels the handler is chosen by ZBITPIX: 8, 16, 32 and -64 map
                   // to the byte, short, int and double handlers, and any other value leaves data
                   // null.
                   if (tableHDU.getHeader().getBooleanValue("ZIMAGE") == true) {
                      System.err.println("ZIMAGE = " + tableHDU.getHeader().getBooleanValue("ZIMAGE"));
                      switch (tableHDU.getHeader().getIntValue("ZBITPIX")) {
                         case  8: data = handleByteImage   (bscale, bzero, o); break;
                         case 16: data = handleShortImage  (bscale, bzero, o); break;
                         case 32: data = handleIntegerImage(bscale, bzero, o); break;
                      case -64: data = handleDoubleImage (bscale, bzero, o); break;
                      }
                   }
                }
             }

         }
         catch (FitsException fe) {
            System.err.printf("FitsException raised in getting table HDU object!\n");
         }
         catch (IOException ioe) {
            System.err.printf("IOException raised in getting table HDU object!\n");
         }

         // Without pixel data, selectedHdu is cleared so that getHDU returns null, the user is
         // told, and the Fits is closed only if this method opened it.
         if (data == null) {
            selectedHdu = null;
            showNoImageDataMessage(fzFile);
            if (fitsObject == null) closeFits(f);
            closeFitsHdrFile();
            return;
         }
         // The image array holds the full decompressed plane, with NAXIS1 and NAXIS2 taken from
         // the parsed header (ZNAXIS1/ZNAXIS2 for compressed HDUs).
         RandomAccessImageArray imageArray = new RandomAccessImageArray(naxis1, naxis2, data);
         selectedHdu.setImageArray(imageArray);
     }
     if (fitsObject == null) closeFits(f);
     closeFitsHdrFile();
  }

/**
 * Sets the default plane count, fetches HDU number nhdu from the library and runs each of its
 * cards through processHeaderCard. When origFileFlag is 1 it first writes each card to the header
 * listing, under a heading for extensions and followed by a red END EXT banner after the END card.
 */
private void parseCardsFromFzFitsFile(Fits fitsFile, RandomAccessFitsRecord record, HDU hdu, int origFileFlag, int nhdu) {

   String card;
   List<String> cards = new ArrayList<>();
   Header header;
   int ncards, i, j, nhdus;

   // Defaults NAXIS3 to 1 so that an HDU without an NAXIS3 card counts as a single plane.
   hdu.setNAXIS3(1);

/*
 * Get the number of HDUs in the FITS file:
 */
     nhdus = fitsFile.getNumberOfHDUs();

/*
 * Process all header cards of the given HDU:
 */
     i = 1;
     BasicHDU basicHDU = null;
     try {
        basicHDU = fitsFile.getHDU(nhdu);
     }
     catch (FitsException fe) {
        System.err.printf("FitsException raised in getting table HDU object!\n");
     }
     catch (IOException ioe) {
        System.err.printf("IOException raised in getting table HDU object!\n");
     }
     header = basicHDU.getHeader();
     ncards = header.getNumberOfCards(); 


        if (origFileFlag == 1) {
           output.format("\n");
           if (nhdu > 0) { 
              // The heading uses a one-based HDU number and is omitted for the primary HDU at
              // index 0.
              output.format("HDU number = %d\n\n", nhdu+1);
           }
        }

        for (j=0; j<ncards; j++) {
           card = header.getCard(j);
           if (origFileFlag == 1) {
              output.format("%s\n", card);
              if (card.substring(0,4).equals("END ")) {
                 output.format("\n");
                 output.format("<font color=red>\n");
                 output.format("--------------------------------------------------------------------------------\n");
                 output.format("END   EXT   END   EXT   END   EXT   END   EXT   END   EXT   END   EXT   END   EXT\n");
                 output.format("   END   EXT   END   EXT   END   EXT   END   EXT   END   EXT   END   EXT   END\n");
                 output.format("END   EXT   END   EXT   END   EXT   END   EXT   END   EXT   END   EXT   END   EXT\n");
                 output.format("--------------------------------------------------------------------------------\n");
                 output.format("</font>");
                 output.format("\n");
              }
           }
           processHeaderCard(card, hdu);
           cards.add(card);
        }
  }

/**
 * open the output FITS header file
 *
 * @param s filename
 */
  private Formatter openFitsHdrFile(String s) {

     try {
        output = new Formatter(s);
     }
     catch (SecurityException sException) {
        System.err.printf("Security: Error opening %s\n", s);
        output = new Formatter();
     }
     catch (FileNotFoundException fnfException) {
        System.err.printf("Not Found: Error opening %s\n", s);
        output = new Formatter();
     }

     return output;
  }

/**
 * open the file
 *
 * @param s filename
 */
  public void openFile(String s) {

     if (APT.verbose>0) System.out.printf("Opening FITS file =  %s\n", s);
     try {
        input = new RandomAccessFile(s, "r");
     }
     catch (IOException ioException) {
        System.err.println("File does not exist.");
     }
  }

  /**
   * Sets both skip flags and then runs the two-argument read; the flags remain set for later
   * calls.
   */
  public void readFile(String fileName, int origFileFlag, boolean skipChooseHdu1, boolean skipLoadImageArray1) {
     
     this.skipChooseHdu = skipChooseHdu1;
     this.skipLoadImageArray = skipLoadImageArray1;
     readFile(fileName, origFileFlag);
     
  }
  /**
   * Scans the file opened by openFile HDU by HDU, recording each data offset. It then picks an
   * image HDU and seeks to its data, chooses a plane, and reads the pixels into a
   * RandomAccessImageArray. Reaching the end of the file unexpectedly clears the selection, and
   * any other I/O error ends the JVM.
   */
  public void readFile(String fileName, int origFileFlag) {
     
     int i, ncards;
     int extflag = 0;
     int hduNumber = 0; // Primary HDU
     String slash;
     RandomAccessFitsRecord record;
     JOptionPane jOptionPane = new JOptionPane();

     record = new RandomAccessFitsRecord();
     properties = APT.getProperties();
     if (!properties.getProperty("argsInputSourceList").equals("null")) {
         dontShowBusyDialogFlag = 1;
     }
     // Whatever argsInputSourceList holds, this line suppresses the busy dialog for every read.
     dontShowBusyDialogFlag = 1;

     try {

        int maxImageSize = Integer.valueOf(properties.getProperty("maximumImageSize"));
        if (origFileFlag == 1) {
            slash = System.getProperty("file.separator");
            fitsHdrFile = properties.getProperty("scratchDir") + slash + "fitsHdr.txt";
            output = openFitsHdrFile(fitsHdrFile);
            output.format("Image_file = %s\n", fileName);
            Date dateFitsHdrFileOpened = new Date();
            output.format("Date_time = %s\n", String.format("%s", dateFitsHdrFileOpened.toString()));
        }

        // Each pass reads one header, moves to the next 2880-byte boundary (storing that offset as
        // the data start), then skips the data and padding. A header read that hits end of file
        // returns no cards and stops the loop, so nhdus ends as the number of complete headers.
        for (i=0; i<MAXIMAGEHDUS; i++) {
           if (APT.verbose>0) System.out.printf("i = %d\n", i);
           // hduNumber is one-based and labels each HDU in the header listing, so the primary HDU
           // also gets a heading here.
           hduNumber = i+1;
           hdus[i] = new HDU();

           String [] cards = readHeader(origFileFlag, record, hdus[i], hduNumber);
           ncards = cards.length;
           if (APT.verbose>0) System.out.printf("Returned from readHeader: ncards = %d\n", ncards);
/*
 *----------------------------------------------------------------
 * This method also sets the file pointer to the beginning of the
 * next FITS record after the header/tail end has been reached:
 *----------------------------------------------------------------
 */
           positionFilePointerAtImageBeginning(record);
           int bp    = hdus[i].getBitPix();
           int n1    = hdus[i].getNAXIS1();
           int n2    = hdus[i].getNAXIS2();
           int n3    = hdus[i].getNAXIS3();
if (APT.verbose>0) System.out.printf("bp, n1, n2, n3 = %d, %d, %d, %d\n", bp, n1, n2, n3);
           // The data size comes from BITPIX and the axes just parsed; an HDU without data (NAXIS1
           // 0) moves only to the next block boundary.
           positionFilePointerAtNextHeaderBeginning(bp, n1, n2, n3);
           if (ncards == 0) break;
           nhdus++;
        }
        if (APT.verbose>0) System.out.printf("Number of HDUs with image or tabular data = %d\n", nhdus);

/*
 * Find out how many of the HDUs in the FITS file are
 * image HDUs vs tabular HDUs:
 */
     int numberOfImageDataHDUs = numberOfImageDataHDUs();
     // More than one image HDU sends the choice through a dialog (unless skipChooseHdu); otherwise
     // the first image HDU is used directly.
     if (numberOfImageDataHDUs > 1) {
        extflag = 1;   
     }

     if (extflag == 1) {
        if (skipChooseHdu) {
           selectedHduIndex = chooseFirstImageHDU();
        } else {
           if (nhdus > 1) {
              selectedHduIndex = chooseHDU();
           } else {
              selectedHduIndex = chooseFirstImageHDU();
           }
        } 
        // The file pointer is moved to the first data byte of the chosen HDU, which is where
        // readImageArray starts reading.
        input.seek(hduFilePointer[selectedHduIndex]);
        selectedHdu = hdus[selectedHduIndex];
     }
     else {

/*
 * Set selectedHduIndex to the first HDU with image data, and if no image
 * HDUs are found, return -1:
 */
         selectedHduIndex = chooseFirstImageHDU();
         // On -1 (no image HDU) selectedHdu is not assigned here, and the null check below reports
         // the missing image.
         if (selectedHduIndex >= 0) {
            primaryHdu = hdus[selectedHduIndex];
/*
 * Set the primary HDU to the first HDU with data:
 */
            primaryHdu.setPrimary();

     /*
      * Set the file pointer to the first HDU with image data:
      */
            input.seek(hduFilePointer[selectedHduIndex]);
            selectedHdu = primaryHdu;
        }
     }

        // No image HDU was found: the user is told and the header listing is closed before
        // returning.
        if (selectedHdu == null) {
           System.out.printf("FITS file contains no image data; exiting...\n");
           showNoImageDataMessage(fileName);
           closeFitsHdrFile();
           return;
        }
     /*
      * Sets the area to display the subimage:
      */
        selectedHdu.recomputeImageSize(maxImageSize, controlJFrame);

        int naxis = selectedHdu.getNAXIS();
        int naxis1= selectedHdu.getNAXIS1();
        int naxis2= selectedHdu.getNAXIS2();
        int naxis3= selectedHdu.getNAXIS3();
        int bzeroFlag  = selectedHdu.getIsBZERO();
        int bscaleFlag = selectedHdu.getIsBSCALE();
        double bzero   = selectedHdu.getBZERO();
        double bscale  = selectedHdu.getBSCALE();
        int bunitFlag  = selectedHdu.getHasBUNIT();

        // A cube asks for a plane; a 2-D image always uses plane 0.
        if (naxis>2 && naxis3>1) {
           selectedImagePlane = chooseImagePlane();
        } else {
           selectedImagePlane = 0;
        }

        if (!skipLoadImageArray) {
          /*
           * Get the RandomAccessImageArray class to read in the
           * image itself (the array of pixels):
           */

           RandomAccessImageArray imageArray = new RandomAccessImageArray(dontShowBusyDialogFlag);
           // Reads the chosen plane starting from the current file position, restricted to the
           // display window set by recomputeImageSize, and converts the pixels with the BITPIX and
           // the BSCALE/BZERO values and their presence flags.
           imageArray.readImageArray(input, selectedImagePlane, naxis1, naxis2,
              selectedHdu.get_iImageFirst(), selectedHdu.get_jImageFirst(), selectedHdu.get_iImageSize(), selectedHdu.get_jImageSize(),
                 selectedHdu.getBitPix(), bscaleFlag, bscale, bzeroFlag, bzero);
           selectedHdu.setImageArray(imageArray);
        }
        closeFitsHdrFile();
     }
     catch (EOFException eofException) {
        selectedHdu = null;
        showNoImageDataMessage(fileName);
        closeFitsHdrFile();
     }
     catch (IOException ioException) {
        System.err.println("Error reading file.");
        System.exit(1);
     }
  }

/**
 * close the file
 */
  public void closeFile() {

     try {
        if (input != null)
          input.close();
     }
     catch (IOException ioException) {
        System.err.println("Error closing file.");
        System.exit(1);
     }
  }
/**
 * close the FITS header file
 */
  public void closeFitsHdrFile() {
     if (output != null)
       output.close();
  }
/**
 * Read the header, both for the primary HDU and all extensions
 *
 * @param origFileFlag int 1 to also write the header cards to the FITS header file
 */
  public String[] readHeader(int origFileFlag, RandomAccessFitsRecord record, HDU hdu, int HDUNumber) {

     int ncards = 0;
     long fp = 0;
     String[] nocards = new String[0]; // to indicate that there are no more HDUs
     hdu.setNAXIS3(1);

     /*
      * Get the current file position:
      */
     try {
       // The start position is saved so that the second pass can re-read exactly the same cards.
       fp = input.getFilePointer();
     }
     catch (IOException ioException) {
       System.err.println("Error reading file.");
       System.exit(1);
     }
/*
 * Count the number of header cards:
 */
     try {

/*
 * Repeat until "END" card is reached:
 */
       do {
         // Each read consumes one card and advances input by its length; the count includes the
         // END card itself.
         record.read(input);
         ncards++;
       } while (!record.getLine().substring(0,4).equals("END "));
     }
     catch (EOFException eofException) {
       // End of file during counting means there is no further header; the empty array signals
       // this to readFile.
       return nocards;
     }
     catch (IOException ioException) {
       System.err.println("Error reading file (ioException).");
       System.exit(1);
     }

/*
 * Now read the header lines again and process each card:
 */
     String[] cards = new String[ncards];

     if (origFileFlag == 1) {
        output.format("\n");
        if (HDUNumber > 0) {
           output.format("HDU number = %d\n\n", HDUNumber);
        }
     }

     try {
       // Rewinding is required because the first pass left the pointer just past the END card.
       input.seek(fp);  // Resets the file pointer at the beginning of the header
     }
     catch (IOException ioException) {
       System.err.println("Error reading file (ioException).");
       System.exit(1);
     }
     String line;
     try {
       do {
         record.read(input);
         try {
            if (record.getLine() != null) {
               line = record.getLine();
               if (origFileFlag == 1) {
                  output.format("%s\n", line);
                  if (record.getLine().substring(0,4).equals("END ")) {
                     output.format("\n");
                     output.format("<font color=red>\n");
                     output.format("--------------------------------------------------------------------------------\n");
                     output.format("END   EXT   END   EXT   END   EXT   END   EXT   END   EXT   END   EXT   END   EXT\n");
                     output.format("   END   EXT   END   EXT   END   EXT   END   EXT   END   EXT   END   EXT   END\n");
                     output.format("END   EXT   END   EXT   END   EXT   END   EXT   END   EXT   END   EXT   END   EXT\n");
                     output.format("--------------------------------------------------------------------------------\n");
                     output.format("</font>");
                     output.format("\n");
                  }
               }
            }
         }
         catch (NullPointerException e) {
         }
         if (APT.verbose>0) System.out.printf("[%-80s]\n", record.getLine());
         // Every card, including the END card, is parsed into the HDU, so values from later cards
         // overwrite earlier ones with the same keyword.
         processHeaderCard(record.getLine(), hdu);
       } while (!record.getLine().substring(0,4).equals("END "));
     }
     catch (EOFException eofException) {
       return cards;
     }
     catch (IOException ioException) {
       System.err.println("Error reading file (ioException).");
       System.exit(1);
     }
     return cards;
  }

  /**
   * Parses one 80-character card into the HDU in two stages. First, any "KEY = value" card with a
   * key of at most 8 characters is stored generically, both cleaned and raw. Then a fixed
   * 8-character keyword column selects the typed setter for known keywords such as BITPIX, the
   * axes, the WCS terms, BSCALE/BZERO, GAIN and the quoted strings.
   */
  private void processHeaderCard(String recordLine, HDU hdu) {

     String result;
     int countQuote = 0;
     int bunitFlag = 0;
     int gainFlag = 0;
     String bunit = "";
     String instrument = "";
     String filter = "";
     String filter1 = "";
     String filter2 = "";
     String filter3 = "";
     String ctype1 = "";
     String ctype2 = "";
     String date_obs = "";

    /*
     * Get the FITS header card keyword-value pair:
     */
        String[] cardkeys = recordLine.split("\\s*=\\s*");

        if (recordLine.matches(".+=.+")) {
           if (cardkeys.length > 1) {
              // The length limit keeps cards such as "COMMENT a = b", whose key part "COMMENT a"
              // has 9 characters, out of the generic card map.
              if(cardkeys[0].length() <= 8) {
                 String trimmedLine;
                 trimmedLine = cardkeys[1].trim();
                 String trimmedLine3;
                 // A trailing "/ comment" is cut away, so "120.0 / seconds" is stored as "120.0".
                 if (trimmedLine.matches(".+\\s*/\\s*.*")) {
                    String[] trimmedLine2 = trimmedLine.split("\\s*/\\s*");
                    trimmedLine3 = trimmedLine2[0].trim();
                 }
                 else {
                    trimmedLine3 = trimmedLine;
                 }
                 String trimmedLine5;
                 // A quoted value loses its quotes and inner padding, so "'R       '" is stored as
                 // "R"; the raw map keeps the untouched text after "=".
                 if (trimmedLine3.matches("'.+'")) {
                    String trimmedLine4 = trimmedLine3.substring(1, trimmedLine3.length()-1);
                    trimmedLine5 = trimmedLine4.trim();
                 }
                 else {
                    trimmedLine5 = trimmedLine3;
                 }
                 hdu.setHeaderCard(cardkeys[0], trimmedLine5);
                 hdu.setRawHeaderCard(cardkeys[0], cardkeys[1]);
              }
           }
        }

        // The keyword column is the first 8 characters padded with blanks, so each comparison
        // includes trailing spaces; the card must be at least 8 characters long.
        if (!recordLine.substring(0,8).equals("SIMPLE  ")) {
           if(recordLine.substring(0,8).equals("BITPIX  ")) {
              int bitpix  = getIntegerValueFromFitsHeaderCard(recordLine);
              hdu.setBitPix(bitpix);
           }
           else if(recordLine.substring(0,8).equals("NAXIS   ")) {
              int naxis  = getIntegerValueFromFitsHeaderCard(recordLine);
              hdu.setNAXIS(naxis);
           }
           else if(recordLine.substring(0,8).equals("NAXIS1  ")) {
              int naxis1  = getIntegerValueFromFitsHeaderCard(recordLine);
              hdu.setNAXIS1(naxis1);
           }
           else if (recordLine.substring(0,8).equals("NAXIS2  ")) {
              int naxis2  = getIntegerValueFromFitsHeaderCard(recordLine);
              hdu.setNAXIS2(naxis2);
           }
           else if (recordLine.substring(0,8).equals("NAXIS3  ")) {
              int naxis3  = getIntegerValueFromFitsHeaderCard(recordLine);
              hdu.setNAXIS3(naxis3);
           }
           else if (recordLine.substring(0,8).equals("CHNLNUM ")) {
              int chnlnum  = getIntegerValueFromFitsHeaderCard(recordLine);
              hdu.setChnlNum(chnlnum);
           }
           else if (recordLine.substring(0,8).equals("CRPIX1  ")) {
              // Malformed CRPIX/CRVAL/CD values are ignored, so the HDU keeps whatever value it
              // had before this card.
              try {
                 double crpix1 = getDoubleValueFromFitsHeaderCard(recordLine);
                 hdu.setCrpix1(crpix1);
              }
              catch (NullPointerException | NumberFormatException e) {   
              }
           }
           else if (recordLine.substring(0,8).equals("CRPIX2  ")) {
              try {
                 double crpix2 = getDoubleValueFromFitsHeaderCard(recordLine);
                 hdu.setCrpix2(crpix2);
              }
              catch (NullPointerException | NumberFormatException e) {   
              }
           }
           else if (recordLine.substring(0,8).equals("BSCALE  ")) {
              double bscale = getDoubleValueFromFitsHeaderCard(recordLine);
              hdu.setBSCALE(bscale);
           }
           else if (recordLine.substring(0,8).equals("BZERO   ")) {
              double bzero = getDoubleValueFromFitsHeaderCard(recordLine);
              hdu.setBZERO(bzero);
           }
           else if (recordLine.substring(0,8).equals("CRVAL1  ")) {
              try {
                 double crval1 = getDoubleValueFromFitsHeaderCard(recordLine);
                 hdu.setCrval1(crval1);
              }
              catch (NullPointerException | NumberFormatException e) {   
              }
           }
           else if (recordLine.substring(0,8).equals("CRVAL2  ")) {
              try {
                 double crval2 = getDoubleValueFromFitsHeaderCard(recordLine);
                 hdu.setCrval2(crval2);
              }
              catch (NullPointerException | NumberFormatException e) {   
              }
           }
           else if (recordLine.substring(0,8).equals("CROTA2  ")) {
              double crota2 = getDoubleValueFromFitsHeaderCard(recordLine);
              hdu.setCrota2(crota2);
           }
           else if (recordLine.substring(0,8).equals("CDELT1  ")) {
              double cdelt1 = getDoubleValueFromFitsHeaderCard(recordLine);
              hdu.setCdelt1(cdelt1);
           }
           else if (recordLine.substring(0,8).equals("CDELT2  ")) {
              double cdelt2 = getDoubleValueFromFitsHeaderCard(recordLine);
              hdu.setCdelt2(cdelt2);
           }
           else if (recordLine.substring(0,8).equals("CD1_1   ")) {
              try {
                 double cd1_1 = getDoubleValueFromFitsHeaderCard(recordLine);
                 hdu.setCd1_1(cd1_1);
              }
              catch (NullPointerException | NumberFormatException e) {   
              }
           }
           else if (recordLine.substring(0,8).equals("CD1_2   ")) {
              try {
                 double cd1_2 = getDoubleValueFromFitsHeaderCard(recordLine);
                 hdu.setCd1_2(cd1_2);
              }
              catch (NullPointerException | NumberFormatException e) {   
              }
           }
           else if (recordLine.substring(0,8).equals("CD2_1   ")) {
              try {
                 double cd2_1 = getDoubleValueFromFitsHeaderCard(recordLine);
                 hdu.setCd2_1(cd2_1);
              }
              catch (NullPointerException | NumberFormatException e) {   
              }
           }
           else if (recordLine.substring(0,8).equals("CD2_2   ")) {
              try {
                 double cd2_2 = getDoubleValueFromFitsHeaderCard(recordLine);
                 hdu.setCd2_2(cd2_2);
              }
              catch (NullPointerException | NumberFormatException e) {   
              }
           }
           else if (recordLine.substring(0,8).equals("PC001001")) {
              double pc1_1 = getDoubleValueFromFitsHeaderCard(recordLine);
              hdu.setPc1_1(pc1_1);
           }
           else if (recordLine.substring(0,8).equals("PC002002")) {
              double pc2_2 = getDoubleValueFromFitsHeaderCard(recordLine);
              hdu.setPc2_2(pc2_2);
           }
           else if (recordLine.substring(0,8).equals("GAIN    ")) {
              gainFlag = 1;
              try {
                 // GAIN goes through the checked parser; an unparsable value leaves the gain
                 // unset.
                 double gain = getCheckedDoubleValueFromFitsHeaderCard(recordLine);
                 hdu.setGAIN(gain);
              }
              catch (java.lang.NumberFormatException nfe) {
                 gainFlag = 0;
              }
           }
           else if (recordLine.substring(0,8).equals("MJD_OBS ")) {
              double mjd_obs = getDoubleValueFromFitsHeaderCard(recordLine);
              hdu.setMJD_OBS(mjd_obs);
           }
           else if (recordLine.substring(0,8).equals("BUNIT   ")) {
              bunitFlag = 1;
              // String values are taken from a window of characters 9 to 29. Blanks and quotes are
              // dropped and collection stops at the second quote, so "BUNIT   = 'ELECTRONS/S'"
              // yields "ELECTRONS/S". Only positions up to 28 are examined, which cuts longer
              // values short.
              result = recordLine.substring(9,30);
              bunit = "";
              countQuote = 0;
              for (int x=0; x<result.length()-1; x++) {
                 if (result.substring(x,x+1).equals("'")) {
                    countQuote++;
                    if (countQuote >= 2) break;
                 }
                 if ( !((result.substring(x,x+1).equals("'")) || (result.substring(x,x+1).equals(" "))) ) {
                    bunit = bunit.concat(result.substring(x, x+1));
                 }
              }
                 // replace spelled-out unit names with their abbreviations:
              bunit = bunit.replace("ELECTRONS","e-");
              bunit = bunit.replace("Electrons","e-");
              bunit = bunit.replace("electrons","e-");
              bunit = bunit.replace("SECONDS","s");
              bunit = bunit.replace("Seconds","s");
              bunit = bunit.replace("seconds","s");
              hdu.setBUNIT(bunit);
           }
           else if (recordLine.substring(0,8).equals("INSTRUME")) {
              result = recordLine.substring(9,30);
              instrument = "";
              countQuote = 0;
              for (int x=0; x<result.length()-1; x++) {
                 if (result.substring(x,x+1).equals("'")) {
                    countQuote++;
                    if (countQuote >= 2) break;
                 }
                 if ( !((result.substring(x,x+1).equals("'")) || (result.substring(x,x+1).equals(" "))) ) {
                    instrument = instrument.concat(result.substring(x, x+1));
                    // The instrument name is stored after every appended character, so the HDU
                    // ends up with the full collected text.
                    hdu.setINSTRUMENT(instrument);
                 }
              }
           }
           else if (recordLine.substring(0,8).equals("FILTER  ")) {
              result = recordLine.substring(9,30);
              filter = "";
              countQuote = 0;
              for (int x=0; x<result.length()-1; x++) {
                 if (result.substring(x,x+1).equals("'")) {
                    countQuote++;
                    if (countQuote >= 2) break;
                 }
                 if ( !((result.substring(x,x+1).equals("'")) || (result.substring(x,x+1).equals(" "))) ) {
                    filter = filter.concat(result.substring(x, x+1));
                 }
              }
              hdu.setFILTER(filter);
           }
           else if (recordLine.substring(0,8).equals("FILTER1 ")) {
              result = recordLine.substring(9,30);
              filter1 = "";
              countQuote = 0;
              for (int x=0; x<result.length()-1; x++) {
                 if (result.substring(x,x+1).equals("'")) {
                    countQuote++;
                    if (countQuote >= 2) break;
                 }
                 if ( !((result.substring(x,x+1).equals("'")) || (result.substring(x,x+1).equals(" "))) ) {
                    filter1 = filter1.concat(result.substring(x, x+1));
                 }
              }
              hdu.setFILTER1(filter1);
           }
           else if (recordLine.substring(0,8).equals("FILTER2 ")) {
              result = recordLine.substring(9,30);
              filter2 = "";
              countQuote = 0;
              for (int x=0; x<result.length()-1; x++) {
                 if (result.substring(x,x+1).equals("'")) {
                    countQuote++;
                    if (countQuote >= 2) break;
                  }
                 if ( !((result.substring(x,x+1).equals("'")) || (result.substring(x,x+1).equals(" "))) ) {
                    filter2 = filter2.concat(result.substring(x, x+1));
                 }
              }
              hdu.setFILTER2(filter2);
           }
           else if (recordLine.substring(0,8).equals("FILTER3 ")) {
              result = recordLine.substring(9,30);
              filter3 = "";
              countQuote = 0;
              for (int x=0; x<result.length()-1; x++) {
                 if (result.substring(x,x+1).equals("'")) {
                    countQuote++;
                    if (countQuote >= 2) break;
                 }
                 if ( !((result.substring(x,x+1).equals("'")) || (result.substring(x,x+1).equals(" "))) ) {
                    filter3 = filter3.concat(result.substring(x, x+1));
                 }
              }
              hdu.setFILTER3(filter3);
           }
           else if (recordLine.substring(0,8).equals("CTYPE1  ")) {
              result = recordLine.substring(9,30);
              ctype1 = "";
              countQuote = 0;
              for (int x=0; x<result.length()-1; x++) {
                 if (result.substring(x,x+1).equals("'")) {
                    countQuote++;
                    if (countQuote >= 2) break;
                 }
                 if ( !((result.substring(x,x+1).equals("'")) || (result.substring(x,x+1).equals(" "))) ) {
                    ctype1 = ctype1.concat(result.substring(x, x+1));
                    hdu.setCtype1(ctype1);
                 }
              }
           }
           else if (recordLine.substring(0,8).equals("CTYPE2  ")) {
              result = recordLine.substring(9,30);
              ctype2 = "";
              countQuote = 0;
              for (int x=0; x<result.length()-1; x++) {
                 if (result.substring(x,x+1).equals("'")) {
                    countQuote++;
                    if (countQuote >= 2) break;
                 }
                 if ( !((result.substring(x,x+1).equals("'")) || (result.substring(x,x+1).equals(" "))) ) {
                    ctype2 = ctype2.concat(result.substring(x, x+1));
                    hdu.setCtype2(ctype2);
                 }
              }
           }
           else if (recordLine.substring(0,8).equals("DATE_OBS")) {
              // DATE_OBS uses a wider window (characters 9 to 39) and keeps blanks, so 'yyyy-mm-dd
              // hh:mm:ss' keeps its inner space; characters after the second quote are not
              // appended.
              result = recordLine.substring(9,40);
              date_obs = "";
              countQuote = 0;
              for (int x=0; x<result.length()-1; x++) {
                 if (result.substring(x,x+1).equals("'")) {
                    countQuote++;
                 }
                 if ( !((result.substring(x,x+1).equals("'")) || (countQuote >= 2)) ) {
                    date_obs = date_obs.concat(result.substring(x, x+1));
                    hdu.setDATE_OBS(date_obs);
                 }
              }
           }
/*
 * Compressed HDU cards carry the same values under "Z"-prefixed keywords:
 */
           else  if (recordLine.substring(0,8).equals("ZBITPIX ")) {
              // Compressed HDUs store the image BITPIX and axes under Z-prefixed keywords, and
              // mapping them into the same setters makes such an HDU report its image geometry.
              int bitpix  = getIntegerValueFromFitsHeaderCard(recordLine);
              hdu.setBitPix(bitpix);
           }
           else if(recordLine.substring(0,8).equals("ZNAXIS  ")) {
              int naxis1  = getIntegerValueFromFitsHeaderCard(recordLine);
              hdu.setNAXIS(naxis1);
           }
           else if(recordLine.substring(0,8).equals("ZNAXIS1 ")) {
              int naxis1  = getIntegerValueFromFitsHeaderCard(recordLine);
              hdu.setNAXIS1(naxis1);
           }
           else if (recordLine.substring(0,8).equals("ZNAXIS2 ")) {
              int naxis2  = getIntegerValueFromFitsHeaderCard(recordLine);
              hdu.setNAXIS2(naxis2);
           }
           else if (recordLine.substring(0,8).equals("XTENSION")) {
              // The extracted XTENSION lets chooseHDU, chooseFirstImageHDU and
              // numberOfImageDataHDUs skip table extensions.
              result = recordLine.substring(9,30);
              String xtension = "";
              countQuote = 0;
              for (int x=0; x<result.length()-1; x++) {
                 if (result.substring(x,x+1).equals("'")) {
                    countQuote++;
                    if (countQuote >= 2) break;
                 }
                 if ( !((result.substring(x,x+1).equals("'")) || (result.substring(x,x+1).equals(" "))) ) {
                    xtension = xtension.concat(result.substring(x, x+1));
                 }
              }
              hdu.setXtension(xtension);
              System.out.printf("XTENSION = %s\n", xtension);
           }
           else if (recordLine.substring(0,8).equals("EXTNAME ")) {
              result = recordLine.substring(9,30);
              String extname = "";
              countQuote = 0;
              for (int x=0; x<result.length()-1; x++) {
                 if (result.substring(x,x+1).equals("'")) {
                    countQuote++;
                    if (countQuote >= 2) break;
                 }
                 if ( !((result.substring(x,x+1).equals("'")) || (result.substring(x,x+1).equals(" "))) ) {
                    extname = extname.concat(result.substring(x, x+1));

                 }
              }
              hdu.setExtName(extname);
              System.out.printf("EXTNAME = %s\n", extname);
           }
           else if (recordLine.substring(0,8).equals("ZTENSION")) {
              result = recordLine.substring(9,30);
              String ztension = "";
              countQuote = 0;
              for (int x=0; x<result.length()-1; x++) {
                 if (result.substring(x,x+1).equals("'")) {
                    countQuote++;
                    if (countQuote >= 2) break;
                 }
                 if ( !((result.substring(x,x+1).equals("'")) || (result.substring(x,x+1).equals(" "))) ) {
                    ztension = ztension.concat(result.substring(x, x+1));

                 }
              }
              hdu.setZtension(ztension);
              System.out.printf("ZTENSION = %s\n", ztension);
           }
        }
     hdu.setHasBUNIT(bunitFlag);
     hdu.setHasGain(gainFlag);
  }

  /**
   * When the text starts with a quoted part, returns what lies between the first and the last
   * quote (the match is greedy); other text is returned unchanged. For example, "'1.5' / gain"
   * gives "1.5".
   */
  private String parseValue(String s) {

     String result;

     if (s.matches("'.+'.*")) {
        Pattern p = new Pattern("'(.+)'.*");
        Matcher m = p.matcher(s);
        if (m.matches() && m.group(1) != null) {
        }
         String tempString = m.group(1);
         result = tempString;
     }
     else {
         result = s;
     }

     return result;
  }

  /**
   * Takes the text after "=", strips quotes and, when a "/" is present, parses only the part
   * before it: "GAIN    =  2.5 / e-/DN" gives 2.5. Without a slash, a parse failure is rethrown as
   * NumberFormatException with a GAIN message, which processHeaderCard uses to leave the gain
   * unset.
   */
  private double getCheckedDoubleValueFromFitsHeaderCard(String line) throws NumberFormatException {

     double value;
     String [] result = line.split ("\\s*=\\s*");

     String trimmedResult = result[1].trim();
     trimmedResult = parseValue(trimmedResult);
     if (trimmedResult.matches(".+\\s*/\\s*.*")) {
        String[] subresult = trimmedResult.split("/");
        subresult[0] = subresult[0].trim();
        value = Double.valueOf(subresult[0]);
     }
     else {
        try {
           value = Double.valueOf(trimmedResult);
        }
        catch (java.lang.NumberFormatException nfe) {
           throw new java.lang.NumberFormatException("Failure to read GAIN value...");
        }
     }

     return value;
  }
  /**
   * Same extraction as the checked parser. When the plain parse fails, it retries on the text
   * before the first blank, so "1.0E3 extra" gives 1000.0. A second failure is thrown with the
   * offending text, and callers that do not catch it stop processing the card.
   */
  private double getDoubleValueFromFitsHeaderCard(String line) {

     double value;
     String [] result = line.split ("\\s*=\\s*");

        String trimmedResult = result[1].trim();
  // strip off quotes if any:
     trimmedResult = parseValue(trimmedResult);
     if (trimmedResult.matches(".+\\s*/\\s*.*")) {
        String[] subresult = trimmedResult.split("/");
        subresult[0] = subresult[0].trim();
        value = Double.valueOf(subresult[0]);
     }
     else {
        try {
           value = Double.valueOf(trimmedResult);
        }
        catch (java.lang.NumberFormatException nfe) {
           try {
              Pattern p = new Pattern("(.+?)\\s+.*");
              Matcher m = p.matcher(trimmedResult);
              value = Double.valueOf(m.matches() ? m.group(1) : trimmedResult);
           }
           catch (java.lang.NumberFormatException nfe2) {
              throw new java.lang.NumberFormatException(String.format("Failure to read value (%s)...", trimmedResult));
           }
        }
     }

     return value;
  }

  /**
   * Integer counterpart without a fallback. For example, "BITPIX  =                  -32 /
   * comment" gives -32, and a non-integer value throws NumberFormatException out of
   * processHeaderCard.
   */
  private int getIntegerValueFromFitsHeaderCard(String line) {

     int value;
     String [] result = line.split ("\\s*=\\s*");

        String trimmedResult = result[1].trim();
  // strip off quotes if any:
     trimmedResult = parseValue(trimmedResult);
     if (trimmedResult.matches(".+\\s*/\\s*.*")) {
        String[] subresult = trimmedResult.split("/");
        subresult[0] = subresult[0].trim();
        value = Integer.valueOf(subresult[0]);
     }
     else value = Integer.valueOf(trimmedResult);

     return value;
  }
/**
 * positionFilePointerAtImageBeginning
 *
 * Set file pointer to first byte of image data (or at the end of header cards).
 * After the file pointer is set, store it for future repositioning inside hduFilePointer[]
 */
  public void positionFilePointerAtImageBeginning(RandomAccessFitsRecord record) {

     long fp, fp1, fp2;
     int niter;

     try {
       fp = input.getFilePointer();

           // fp/2880 is long division, already floored, so the test holds only when fp is not a
           // multiple of 2880; a header ending exactly on a boundary needs no skipping.
           if ((Math.floor(fp/2880)) < (fp/2880.)) {
           fp1 = fp;
           fp2 = (long) ( ((Math.floor(fp/2880))+1.)*2880 );
           niter =  (int) (fp2-fp1)/80;
           for (int i=0; i<niter; i++) {
              record.read(input);
           }
       }
       fp = input.getFilePointer();
       hduFilePointer[nhdus] = fp;
     }
     catch (EOFException eofException) {
       return;
     }
     catch (IOException ioException) {
       System.err.println("Error reading file.");
       System.exit(1);
     }
  }
/**
 * positionFilePointerAtNextHeaderBeginning
 *
 * Set file pointer to start of next "record" (2880 bytes)
 */
  public void positionFilePointerAtNextHeaderBeginning(int bitpix, int naxis1, int naxis2, int naxis3) {

     long fp;
     int mult = 1, endOfFile=0;


     if (Math.abs(bitpix) == 16) {     // short integer image
        mult = 2;
     }
     else if (Math.abs(bitpix) == 32) { // single precision float and integer image
        mult = 4;
     }
     else if (Math.abs(bitpix) == 64) { // double precision float
        mult = 8;
     }

     try {
       long dataSize = (long) mult * naxis1 * naxis2 * naxis3;
       if (dataSize < 0) dataSize = 0;
       fp = input.getFilePointer() + dataSize;
       // RandomAccessFile allows seeking past the end, so a short file is detected only by the
       // next header read hitting end of file.
       input.seek(fp);
	  if ((Math.floor(fp/2880)) < (fp/2880.)) {
          fp = (long) ( ((Math.floor(fp/2880))+1.)*2880 );
          input.seek(fp);
       }
  fp = input.getFilePointer();
  if (fp >= input.length())  endOfFile=1;
     }
     catch (EOFException eofException) {
       return;
     }
     catch (IOException ioException) {
       System.err.println("Error reading file.");
       System.exit(1);
     }
  }

  /**
   * Tells the user that the file holds no image that can be read (getHDU() then returns null).
   */
  private void showNoImageDataMessage(String fileName) {
     JOptionPane.showMessageDialog(controlJFrame,
        "The file [" + fileName + "] is not a FITS file or has no image data;\nno image was read.\n",
        "No Image HDUs in FITS File",
        JOptionPane.ERROR_MESSAGE,
        icon);
  }

  /**
   * Returns null when the last read found or loaded no image.
   */
  public HDU getHDU() {
     return selectedHdu;
  }

  /**
   * Zero-based position of the chosen HDU within the file.
   */
  public int getSelectedHduIndex() {
     return selectedHduIndex;
  }

  /**
   * Zero-based plane index, 0 for a 2-D image.
   */
  public int getSelectedImagePlane() {
     return selectedImagePlane;
  }

  /**
   * Offers HDUs 0 to nhdus-1 that have non-zero NAXIS1 and NAXIS2 and either no XTENSION or
   * XTENSION IMAGE. Each label maps back to its zero-based index, and Cancel picks the first
   * label.
   */
  private int chooseHDU() {

     int selectedHduIndex, i, j;

     JOptionPane jOptionPane = new JOptionPane();
     Object[] taskButtons = new Object[nhdus];
     Map<Object, Integer> mapColNameToComboBoxIndex = new Hashtable<Object, Integer>();
     j = 0;
     for (i=0; i<nhdus; i++) {
        int naxis1 = hdus[i].getNAXIS1();
        int naxis2 = hdus[i].getNAXIS2();
        if(naxis1==0 || naxis2==0) continue;
        String extname = hdus[i].getExtName();
        if (extname == null) {
            int num = i+1;
            extname = "EXT" + String.format("%d", num);
        }
         System.out.printf("chooseHDU: j, naxis1, naxis2, extname = %d, %d, %d, %s\n", i, naxis1, naxis2, extname);
        String xtension = hdus[i].getXtension();
        if (xtension != null) {
           boolean imageFlag = xtension.trim().equals("IMAGE");
           if (!imageFlag) continue;
        }
        taskButtons[j] = String.format("HDU #%d: EXTNAME=%s, NAXIS1=%d, NAXIS2=%d", i+1, extname, naxis1, naxis2);
        mapColNameToComboBoxIndex.put(taskButtons[j], i);
        j++;
     }

     int nImageHdus = j; // Number of HDUs with image data
     // With no candidate at all, an error dialog is shown and the whole application exits with
     // status 1.
     if (nImageHdus == 0) {
        JOptionPane messageDialog = null;
        messageDialog.showMessageDialog(controlJFrame,
           "The FITS file has no image data; quitting...\n",
           "No Image HDUs in FITS File",
           JOptionPane.ERROR_MESSAGE,
           icon);
        System.exit(1);
     }

     Object ans = JOptionPane.showInputDialog(controlJFrame,
                      "The selected FITS file contains " + nImageHdus + " HDUs with image data.\nPlease select the desired HDU.  Clicking on the \"Cancel\" button\nwill read in the " +
                      "first HDU.\n\n",
                      "Select Input Image from FITS File",
                      JOptionPane.QUESTION_MESSAGE,
                      icon, taskButtons,
                      taskButtons[0]);
     if (ans == null) {
        ans = taskButtons[0];
     }
     String key = (String) ans;
     selectedHduIndex = (int) mapColNameToComboBoxIndex.get(key);
     System.out.printf("Index of selected HDU = %d\n", selectedHduIndex);

     return selectedHduIndex;
  }

  /**
   * Offers one entry per plane, labelled one-based, and returns the zero-based index, so choosing
   * "Image plane #2" returns 1; Cancel picks plane 0.
   */
  private int chooseImagePlane() {

     int naxis3 = selectedHdu.getNAXIS3();

     JOptionPane jOptionPane = new JOptionPane();
     Object[] taskButtons = new Object[naxis3];
     Map<Object, Integer> mapColNameToComboBoxIndex = new Hashtable<Object, Integer>();
     for (int i=0; i<naxis3; i++) {
        taskButtons[i] = String.format("Image plane #%d", i+1);
        mapColNameToComboBoxIndex.put(taskButtons[i], i);
     }

     Object ans = JOptionPane.showInputDialog(controlJFrame,
                      "The selected FITS extension contains " + naxis3 + " image planes.\nPlease select the desired Image plane.  Clicking on the\n\"Cancel\" button will read in the " +
                      "first image plane.\n\n",
                      "Select Image Plane",
                      JOptionPane.QUESTION_MESSAGE,
                      icon, taskButtons,
                      taskButtons[0]);
     if (ans == null) {
        ans = taskButtons[0];
     }
     String key = (String) ans;
     return mapColNameToComboBoxIndex.get(key);
  }

  /*
   * This method returns -1 if no HDU has image data.
   */
  private int chooseFirstImageHDU() {

     int i, j, naxis1, naxis2, naxis;
     int chooseFirstImageHDU = -1;
     boolean imageFlag;

     for (i=0; i<nhdus; i++) {
        naxis = hdus[i].getNAXIS();
        if (naxis < 2) continue;
        naxis1 = hdus[i].getNAXIS1();
        naxis2 = hdus[i].getNAXIS2();
        if(naxis1==0 || naxis2==0) continue;
        String xtension = hdus[i].getXtension();
        if (xtension != null) {
           if (xtension.contains("TABLE")) continue;
           imageFlag = xtension.trim().equals("IMAGE");
           if (!imageFlag) continue;
        }
        chooseFirstImageHDU = i;
        break;
     }

     if (APT.verbose>0) System.out.printf("Index of first HDU with image data = %d\n", chooseFirstImageHDU);
     return chooseFirstImageHDU;
  }

  /**
   * Counts the HDUs meeting the same tests as chooseFirstImageHDU; readFile shows the HDU dialog
   * only when this count exceeds 1, so the two methods must keep matching tests.
   */
  private int numberOfImageDataHDUs() {

     int i, j, naxis1, naxis2, naxis;
     int numberOfImageDataHDUs = 0;
     boolean imageFlag;

     for (i=0; i<nhdus; i++) {
        naxis = hdus[i].getNAXIS();
        if (naxis < 2) continue;
        naxis1 = hdus[i].getNAXIS1();
        naxis2 = hdus[i].getNAXIS2();
        if (naxis1==0 || naxis2==0) continue;
        String xtension = hdus[i].getXtension();
        if (xtension != null) {
           if (xtension.contains("TABLE")) continue;
           imageFlag = xtension.trim().equals("IMAGE");
           if (!imageFlag) continue;
        }
        numberOfImageDataHDUs++;
     }

     if (APT.verbose>0) System.out.printf("Number of image-data HDUs in FITS file = %d\n", numberOfImageDataHDUs);
     return numberOfImageDataHDUs;
  }

}
