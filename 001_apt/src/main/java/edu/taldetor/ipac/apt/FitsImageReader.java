/*
 * Reads one two-dimensional image from a FITS file into float and string arrays, optionally after
 * letting the user pick the file through a filtered file dialog. readFitsImage drives the work:
 * loadFitsHDU opens the file, picks an HDU (asking through chooseHDU when there are several), and
 * records its size, compression flag and BUNIT in fields. loadFitsImage then decompresses the
 * pixels if needed, picks a scaling handler by BITPIX or ZBITPIX, and stores the results. The
 * conversion methods size their output from imageRows and imageCols, so they depend on loadFitsHDU
 * having run first. Results are read back through the getters, and getReadFlag tells whether the
 * last read produced an image.
 */
package edu.taldetor.ipac.apt;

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

public class FitsImageReader
{
  /**
   * Set from the ZIMAGE keyword of the selected HDU. When true, sizes come from ZNAXIS1/ZNAXIS2
   * and the pixels are decompressed before scaling.
   */
  private boolean isCompressed = false;
  /**
   * Cleared at the start of each readFitsImage call and set only when loadFitsImage has built a
   * string image, so it reports on the latest read alone.
   */
  private boolean readFlag = false;
  /**
   * Row and column counts taken from the header in loadFitsHDU; every converted array is allocated
   * with these sizes. They are not reset between reads, so a file without a two-axis HDU leaves
   * the previous values in place.
   */
  private int imageRows = 0;
  private int imageCols = 0;
  /**
   * Set only when the selected HDU has two axes; readFitsImage checks it for null to decide
   * whether to load pixels.
   */
  private BasicHDU hdu = null;
  private Header header;
  private Fits fits = null;
  private float[][] floatImage = null;
  private int numberOfHeaders;
  /**
   * One-based number of the selected HDU, so index 2 in the file is reported as 3.
   */
  private int hduNumberLoaded;
  private String fitsImageFile = null;
  /**
   * Falls back to "DN" when the header has no BUNIT keyword.
   */
  private String bunit = null;
  /**
   * Text form of each scaled pixel, indexed [row][column].
   */
  private String[][] stringImage = null;

  /**
   * Directory the file dialog opens in; it is updated to the folder of each accepted choice.
   */
  private File currentDir;
  /**
   * Shared application properties; the chosen directory is stored in them under workingDir.
   */
  private Properties properties;

  private ImageIcon icon = APT.icon;
  
  /**
   * Parent window for the file chooser and for every dialog shown here.
   */
  private ControlJFrame controlJFrame;  
  private JPanel fitsImageTablePanel;
 
  /**
   * Leaves currentDir and properties null. chooseInputFitsImageFile dereferences both, so use the
   * two-argument constructor when the chooser is needed.
   */
  public FitsImageReader(ControlJFrame cjf) 
  {
    controlJFrame = cjf;
  }  

  /**
   * Sets everything chooseInputFitsImageFile needs: the starting directory, the parent window and
   * the shared properties.
   */
  public FitsImageReader(ControlJFrame cjf, File d)
  {
    currentDir = d;
    controlJFrame = cjf;
    properties = APT.getProperties();    
  }
  
  public void readFitsImage(String chosenFitsImageFile)
  {
    // A null name, such as a cancelled chooser result, leaves all fields as they were.
    if(chosenFitsImageFile != null)
    {
      fitsImageFile = chosenFitsImageFile;

      System.out.printf("Reading FITS image: %s\n", fitsImageFile);
      
      // Clearing hdu and readFlag first lets a failed load show as hdu being null and readFlag
      // false. floatImage and stringImage keep their previous contents until a new image is
      // loaded.
      hdu = null;
      readFlag = false;
      loadFitsHDU();
      if(hdu != null)
      {
        loadFitsImage();
      }

      System.out.printf("Done reading FITS image.\n");
    }
  }

  /**
   * Open a FileChooser dialog to allow user to select the FITS-image file to read.  Files
   *  with the extension fits, fit, fts or fz are listed.
   * @return String for the full filename of the FITS-image file selected for input
   */
  public String chooseInputFitsImageFile()
  {
    System.out.printf("FitsImageReader class: function chooseInputFitsImageFile\n"); 
         
    MyFileChooser chooser = new MyFileChooser(controlJFrame, 300, 250);
    System.out.printf("Current directory = %s\n", currentDir.toString());
    chooser.setCurrentDirectory(currentDir);

    TableFilter filter = new TableFilter();

    chooser.setFileFilter(filter);

    chooser.setDialogTitle("Choose Input FITS-Image File for Table Import");
    int returnVal = chooser.showOpenDialog(controlJFrame);
    
    String inputFullFilename = null;    
    // On cancel the name stays null and the directory and properties are left alone, but
    // fitsImageFile is still overwritten with null below.
    if(returnVal == JFileChooser.APPROVE_OPTION) 
    {
      //get the full name of the input FITS-image file 
      inputFullFilename = chooser.getSelectedFile().getAbsolutePath();

      //set the current, working directory to that of the FITS-image file
      currentDir = chooser.getCurrentDirectory(); 
      
      // Saves the folder so the shared properties record the last directory used.
      properties.setProperty("workingDir", currentDir.toString());
    }
    
    System.out.printf("Current directory = %s\n", currentDir.toString());
    System.out.printf("File chosen =  %s\n", inputFullFilename);    
    
    fitsImageFile = inputFullFilename;  //set the private variable "fitsImageFile"
    return inputFullFilename;
  } 

  /**
   * Class for determing which filetypes will be displayed in the file dialog box
   * It will filter for FITS files (extensions fits, fit, fts and fz)
  */
  private class TableFilter extends FileFilter
  {
    /**
     * Directories always pass so the user can move through folders. Files pass only with one of
     * four extensions compared case-insensitively, so m31.FZ and m31.fits are shown while m31.txt
     * and a name with no extension are not.
     */
    public boolean accept(File f)
    {
      if (f.isDirectory())
      {
        return true;
      }

      Utils utils = new Utils();
      String extension = utils.getExtension(f);

      if (extension != null)
      {
        String lowerCaseExtension = extension.toLowerCase();
        if(lowerCaseExtension.equals("fits"))
        {
          return true;
        }
        else if(lowerCaseExtension.equals("fit"))
        {
          return true;
        }
        else if(lowerCaseExtension.equals("fts"))
        {
          return true;
        }
        else if(lowerCaseExtension.equals("fz"))
        {
          return true;
        }        
        else 
        {
          return false;
        }
      } 
      else
      {
        return false;
      }
    }
 
    //The description of files accepted by this filter for the "Files of Type" selection tab
    public String getDescription()
    {
      return "FITS-Image-File Import";
    }
  }    

  private class Utils
  {
    /**
     * Get the extension of a file.
     * @param f File object
     */  
    public String getExtension(File f)
    {
      String ext = null;
      String s = f.getName();
      // The dot must be neither the first nor the last character: "a.b.fits" gives "fits", while
      // ".fits" and "image." give null, so the filter hides those files.
      int i = s.lastIndexOf('.');

      if (i > 0 &&  i < s.length() - 1) {
        ext = s.substring(i+1).toLowerCase();
      }
      return ext;
    }
  }
  
  private void loadFitsHDU()
  {
    fits = null;
    // Lets the read tolerate extra bytes after the last HDU. This is a static library setting, so
    // it stays in effect for later Fits reads too.
    FitsFactory.setAllowTerminalJunk(true);

    System.out.printf("Function loadFitsHDU: " +
      "Attempting to get Fits object from FITS file (%s)...\n", fitsImageFile);

    try
    {
      fits = new Fits(fitsImageFile);
      // read() loads every HDU of the file, which the later getHDU calls and getHeaderCards rely
      // on.
      fits.read();
    }
    catch (FitsException fe)
    {
      System.err.printf("Function loadFitsHDU: " +
        "FitsException raised in reading FITS file (%s)...\n", fitsImageFile);
      // A failed read is only fatal when nothing was read. If some HDUs were read before the
      // error, the method carries on with those.
      if(fits == null || fits.getNumberOfHDUs() == 0)
        return;
    }

    try
    {
      int nHDUs = fits.getNumberOfHDUs();
      numberOfHeaders = nHDUs;
      System.out.printf("Number of HDUs = %d\n", nHDUs);

      int ihdu = -1;

      int i = 0;

      // A single-HDU file uses index 0 without showing a dialog.
      if(nHDUs > 1)
        i = chooseHDU(nHDUs);
      // A negative index means chooseHDU found no image HDU; hdu stays null and readFitsImage
      // skips pixel loading.
      if(i < 0)
        return;

      hduNumberLoaded = i + 1;

      System.out.printf("Selected HDU index: i = %d\n", i);

      BasicHDU basicHDU = fits.getHDU(i);
      Header basicHeader = basicHDU.getHeader();
      // The ZIMAGE flag of the chosen HDU decides which axis count is read here. Through
      // isCompressed, it also decides how loadFitsImage gets the pixels.
      isCompressed = basicHeader.getBooleanValue("ZIMAGE");

      // For a compressed HDU, NAXIS describes the binary table that holds the tiles, so the
      // image's own axis count is in ZNAXIS.
      int naxis = basicHeader.getIntValue(isCompressed ? "ZNAXIS" : "NAXIS");

      System.out.printf("i, naxis = %d, %d\n", i, naxis);

      // Only an HDU with two image axes sets hdu, the image size and BUNIT.
      if(naxis == 2)
      {
        ihdu = i;

        hdu = fits.getHDU(i);
        header = hdu.getHeader();

        if(isCompressed)
        {
          // NAXIS values of a compressed HDU describe the tile table, so the image size comes from
          // ZNAXIS1 (columns) and ZNAXIS2 (rows).
          imageCols = header.getIntValue("ZNAXIS1");
          imageRows = header.getIntValue("ZNAXIS2");
        }
        else
        {
          imageCols = header.getIntValue("NAXIS1");
          imageRows = header.getIntValue("NAXIS2");
        }

        System.out.printf("ihdu, naxis1, naxis2 = %d, %d, %d\n", ihdu, imageCols, imageRows);

        bunit = header.getStringValue("BUNIT");
        if(bunit == null)
          bunit = "DN";
      }

      // ihdu stays -1 when the chosen HDU does not have two axes, such as a three-axis cube. It
      // serves only this message; the caller learns of the failure from hdu being null.
      if(ihdu == -1)
        System.out.printf("Function loadFitsHDU: " +
          "No image extension found in FITS file: ihdu = %d\n", ihdu);
    }
    catch (FitsException fe)
    {
      System.err.printf("Function loadFitsHDU: FitsException raised in " +
        "getting HDU object!\n");
    }
    catch (IOException ioe)
    {
      System.err.printf("Function loadFitsHDU: IOException raised in " +
        "getting HDU object!\n");
    }
  }
  
  /**
   * Open GUI to select the desired image HDU of the FITS file
   * @return int for the index of the selected HDU for further processing 
   */
  private int chooseHDU(int nhdus)
  {
    int selectedHduIndex;
    
    JOptionPane pane = new JOptionPane();
    // Sized for every HDU, but only the first i slots are filled with candidate labels; the rest
    // stay null.
    Object[] taskButtons = new Object[nhdus];

    // Maps each label back to its zero-based HDU index. Each label includes its HDU number, so no
    // two candidates share a key.
    Map mapColNameToComboBoxIndex = new Hashtable();
    
    int i = 0;
    for(int j = 0; j < nhdus; j++)   
    {
      try
      {
        BasicHDU basicHDU = fits.getHDU(j);
        Header basicHeader = basicHDU.getHeader();

        // For a compressed HDU these are the table's axes rather than the image's, so the listed
        // NAXIS values may differ from the image size that loadFitsHDU later reads.
        int naxis1 = basicHeader.getIntValue("NAXIS1");
        int naxis2 = basicHeader.getIntValue("NAXIS2");

        long znaxis = basicHeader.getLongValue("ZNAXIS");

        String extname = basicHeader.getStringValue("EXTNAME");

        if(extname == null)
        {
          int num = j + 1;
          // An unnamed HDU gets a one-based placeholder name, e.g. the first HDU becomes EXT1.
          extname = "EXT" + String.format("%d", num); 
        }

        System.out.printf("----> j, extname = %d, %s\n", j, extname);

        System.out.printf("chooseHDU: j, naxis1, naxis2, znaxis, extname = %d, %d, %d, %d, %s\n", j, naxis1, naxis2, znaxis, extname);

        // An HDU is a candidate when both axes are positive or ZNAXIS exceeds 1; the ZNAXIS test
        // is what lets compressed images in.
        if((naxis1 > 0 && naxis2 > 0) || znaxis > 1)
        {
          String xtension = basicHeader.getStringValue("XTENSION");

          boolean imageFlag = false;
          boolean bintableFlag = false;
          boolean zimageFlag = false;

          // An HDU without an XTENSION keyword is treated here as the primary HDU.
          if(xtension != null)
          {
            String s = xtension.trim();
            imageFlag = s.equals("IMAGE");
            bintableFlag = s.equals("BINTABLE");

            zimageFlag = basicHeader.getBooleanValue("ZIMAGE");
            // This is set while listing; loadFitsHDU sets it again from the HDU that is loaded.
            if(zimageFlag)
              isCompressed = true;

            // Image extensions and compressed images are listed; a binary table without ZIMAGE is
            // not.
            if(imageFlag || zimageFlag)
            {
              taskButtons[i] = String.format("HDU #%d: EXTNAME=%s, NAXIS1=%d, NAXIS2=%d",
                (j + 1), extname, naxis1, naxis2);

              mapColNameToComboBoxIndex.put(taskButtons[i], j);

              i++;
            }
          }
          else
          {
            // an HDU without XTENSION is only offered when no image HDU was found before it
            if(i > 0)
              continue;

            taskButtons[i] = String.format("HDU #%d: EXTNAME=%s, NAXIS1=%d, NAXIS2=%d",
              (j + 1), extname, naxis1, naxis2);

            mapColNameToComboBoxIndex.put(taskButtons[i], j);

            i++;
          }
        }                 
      }
      catch(FitsException fe)
      {
        System.err.printf("Function chooseHDU: " +
          "FitsException raised in getting HDU object!\n");
      }
      catch(IOException ioe)
      {
        System.err.printf("Function chooseHDU: " +
          "IOException raised in getting HDU object!\n");
      }          
    }

    int nImageHdus = i;
    
    // With no candidates, the user sees an error dialog and the returned -1 tells loadFitsHDU to
    // stop.
    if(nImageHdus == 0)
    {
      JOptionPane messageDialog = null;
      JOptionPane.showMessageDialog(controlJFrame, "The FITS file has no image data.\n", "No Image HDUs in FITS File", JOptionPane.ERROR_MESSAGE, icon);
      // Ends this read only; the caller loads nothing.
      return -1;
    }    

    Object ans = null;
    // With a single candidate, no dialog is shown and that HDU is used.
    if(nImageHdus > 1)
    {
      ans = JOptionPane.showInputDialog(controlJFrame,
        "The selected FITS file contains " + nImageHdus + " HDUs with image data.\n" +
        "Please select the desired HDU.  Clicking on the \"Cancel\" button\n" +
        "will read in the first HDU.\n\n",
        "Select Input Image from FITS File",
        JOptionPane.QUESTION_MESSAGE,
        icon,
        taskButtons,
        taskButtons[0]);
    }

    // Cancel makes the dialog return null, so the first candidate is used, as the dialog text
    // promises.
    if(ans == null)
      ans = taskButtons[0];
     
    String key = (String)ans;
    // The label the user picked is turned back into its file index, e.g. "HDU #3: ..." gives 2.
    selectedHduIndex = ((Integer)mapColNameToComboBoxIndex.get(key)).intValue();
    System.out.printf("Index of selected HDU = %d\n", selectedHduIndex);

    return selectedHduIndex;    
  }

  private void loadFitsImage()
  {
    // Holds the raw pixel array of the HDU, whose element type follows BITPIX or ZBITPIX.
    Object kernel = null;
    double bscale = 1.0;
    double bzero = 0.0;

    if(hdu != null)
    {
      System.out.printf("Function loadFitsImage: isCompressed = %b\n", isCompressed);

      // Missing BSCALE and BZERO default to 1 and 0, so unscaled files pass through unchanged.
      bscale = hdu.getHeader().getDoubleValue("BSCALE", 1.0);
      bzero = hdu.getHeader().getDoubleValue("BZERO", 0.0);

      if(isCompressed)
      {
        ImageHDU imageHDU = null;
        try
        {
          System.out.printf("Function loadFitsImage: Attempting to get " +
            "imageHDU object...\n");
          // asImageHDU decompresses the tiles into an ordinary image HDU whose kernel holds the
          // pixels.
          imageHDU = ((CompressedImageHDU)hdu).asImageHDU();
          System.out.printf("Function loadFitsImage: Got imageHDU object...\n");
        }
        catch(FitsException fe)
        {
          System.out.printf("Function loadFitsImage: " +
            "FitsException raised in getting imageHDU object!\n");
          // Returning here leaves readFlag false.
          return;
        }

        kernel = imageHDU.getKernel();
      }
      else
        kernel = hdu.getKernel();
    }

    System.out.printf("bscale, bzero = %f, %f\n", bscale, bzero);

    if(kernel == null)
      System.out.printf("Function loadFitsImage: kernel is null...\n");
    else
      System.out.printf("Function loadFitsImage: kernel is not null...\n");

    if(kernel != null)
    {
      if(isCompressed)
      {
        float[][] data = null;

        // ZBITPIX holds the pixel type of the uncompressed image; e.g. -32 selects
        // handleFloatImage.
        int zbitpix = hdu.getHeader().getIntValue("ZBITPIX");

        System.out.printf("zbitpix = %s\n", zbitpix);

        switch(zbitpix)
        {
          case  8:
            data = handleByteImage(bscale, bzero, kernel);
            break;
          case  16:
            data = handleShortImage(bscale, bzero, kernel);
            break;
          case  32:
            data = handleIntegerImage(bscale, bzero, kernel);
            break;
          case  -32:
            data = handleFloatImage(bscale, bzero, kernel);
            break;
          case  -64:
            data = handleDoubleImage(bscale, bzero, kernel);
            break;          
        }

        // Both outputs are sized from imageRows and imageCols, so the handler's array must be at
        // least that large.
        stringImage = convertToStringImage(data);
        floatImage = convertToFloatImage(data);
      }
      else
      {
        float[][] data = null;

        // BITPIX 8, 16, 32 and 64 denote integer pixels, and -32 and -64 floating point; each case
        // returns a scaled float array.
        int bitpix = hdu.getHeader().getIntValue("BITPIX");

        System.out.printf("bitpix = %s\n", bitpix);

        switch(bitpix)
        {
          case  8:
            data = handleByteImage(bscale, bzero, kernel);
            break;
          case  16:
            data = handleShortImage(bscale, bzero, kernel);
            break;
          case  32:
            data = handleIntegerImage(bscale, bzero, kernel);
            break;
          case  64:
            data = handleLongImage(bscale, bzero, kernel);
            break;
          case  -32:
            data = handleFloatImage(bscale, bzero, kernel);
            break;
          case  -64:
            data = handleDoubleImage(bscale, bzero, kernel);
            break;          
        }

        stringImage = convertToStringImage(data);
        floatImage = convertToFloatImage(data);
      }

      // readFlag becomes true only once the string image exists.
      if(stringImage != null)
      {
        System.out.printf("Image HDU is was successfully loaded.\n");

        readFlag = true;
      }
    }
    else
      System.out.printf("Image HDU is null!\n");   
  }

  /**
   * Each convertToStringImage overload walks imageRows by imageCols taken from the header, not the
   * array's own length, so a smaller input array throws.
   */
  private String[][] convertToStringImage(double[][] image)
  {
    String[][] stringImage = new String[imageRows][imageCols];
    for(int i = 0; i < imageRows; i++)
      for(int j = 0; j < imageCols; j++)
        stringImage[i][j] = String.valueOf(image[i][j]);

    return stringImage;  
  }
  
  /**
   * Each pixel becomes String.valueOf of its float value, e.g. 12.5f gives "12.5" and 3f gives
   * "3.0".
   */
  private String[][] convertToStringImage(float[][] image)
  {
    String[][] stringImage = new String[imageRows][imageCols];
    for(int i = 0; i < imageRows; i++)
      for(int j = 0; j < imageCols; j++)
        stringImage[i][j] = String.valueOf(image[i][j]);

    return stringImage;  
  }  

  private String[][] convertToStringImage(short[][] image)
  {
    String[][] stringImage = new String[imageRows][imageCols];
    for(int i = 0; i < imageRows; i++)
      for(int j = 0; j < imageCols; j++)
        stringImage[i][j] = String.valueOf(image[i][j]);

    return stringImage;  
  }  

  private String[][] convertToStringImage(long[][] image)
  {
    String[][] stringImage = new String[imageRows][imageCols];
    for(int i = 0; i < imageRows; i++)
      for(int j = 0; j < imageCols; j++)
        stringImage[i][j] = String.valueOf(image[i][j]);

    return stringImage;  
  }  

  private String[][] convertToStringImage(int[][] image)
  {
    String[][] stringImage = new String[imageRows][imageCols];
    for(int i = 0; i < imageRows; i++)
      for(int j = 0; j < imageCols; j++)
        stringImage[i][j] = String.valueOf(image[i][j]);

    return stringImage;  
  }

  private String[][] convertToStringImage(byte[][] image)
  {
    String[][] stringImage = new String[imageRows][imageCols];
    for(int i = 0; i < imageRows; i++)
      for(int j = 0; j < imageCols; j++)
        stringImage[i][j] = String.valueOf(image[i][j]);

    return stringImage;  
  }

  private float[][] convertToFloatImage(double[][] image)
  {
    float[][] floatImage = new float[imageRows][imageCols];
    for(int i = 0; i < imageRows; i++)
      for(int j = 0; j < imageCols; j++)
        floatImage[i][j] = (float)image[i][j];

    return floatImage;  
  }

  /**
   * A fresh copy is needed because handleFloatImage returns the kernel array it scaled in place.
   * The copy keeps floatImage separate from that array.
   */
  private float[][] convertToFloatImage(float[][] image)
  {
    float[][] floatImage = new float[imageRows][imageCols];
    for(int i = 0; i < imageRows; i++)
      for(int j = 0; j < imageCols; j++)
        floatImage[i][j] = image[i][j];

    return floatImage;  
  }

  private float[][] convertToFloatImage(short[][] image)
  {
    float[][] floatImage = new float[imageRows][imageCols];
    for(int i = 0; i < imageRows; i++)
      for(int j = 0; j < imageCols; j++)
        floatImage[i][j] = image[i][j];

    return floatImage;  
  }

  private float[][] convertToFloatImage(long[][] image)
  {
    float[][] floatImage = new float[imageRows][imageCols];
    for(int i = 0; i < imageRows; i++)
      for(int j = 0; j < imageCols; j++)
        floatImage[i][j] = image[i][j];

    return floatImage;  
  }

  private float[][] convertToFloatImage(int[][] image)
  {
    float[][] floatImage = new float[imageRows][imageCols];
    for(int i = 0; i < imageRows; i++)
      for(int j = 0; j < imageCols; j++)
        floatImage[i][j] = image[i][j];

    return floatImage;  
  }

  private float[][] convertToFloatImage(byte[][] image)
  {
    float[][] floatImage = new float[imageRows][imageCols];
    for(int i = 0; i < imageRows; i++)
      for(int j = 0; j < imageCols; j++)
        floatImage[i][j] = image[i][j];

    return floatImage;  
  }

  /**
   * Needs fits from a prior loadFitsHDU. It returns the cards of every HDU back to back in file
   * order, not only those of the loaded HDU.
   */
  public List<String> getHeaderCards()
  { 
    List cards = new ArrayList();

    int nHDUs = fits.getNumberOfHDUs();
    System.out.printf("Number of HDUs = %d\n", nHDUs);

    for(int i = 0; i < nHDUs; i++)
    {
      BasicHDU basicHDU = null;
      try
      {
        basicHDU = fits.getHDU(i);
      }
      catch(FitsException fe)
      {
        System.err.printf("FitsException raised in getting table HDU object!\n");
      }
      catch(IOException ioe)
      {
        System.err.printf("IOException raised in getting table HDU object!\n");
      }

      Header header = basicHDU.getHeader();
      int nCards = header.getNumberOfCards();
      System.out.printf("Number of cards = %d\n", nCards);

      for(int j = 0; j < nCards; j++)
      {
        // Each card is one header line as a string, appended in header order.
        String card = header.getCard(j);

        cards.add(card);
      }    
    }

    return cards;
  }

  public String getChosenFitsImageFile()
  {
    return fitsImageFile;
  }

  public boolean getReadFlag()
  {
    return readFlag;
  }

  public int getImageRows()
  {
    return imageRows;
  }

  public int getImageCols()
  {
    return imageCols;
  }
 
  public String getBUNIT()
  {
    return bunit;
  }  

  public int getHDUNumberLoaded()
  {
    return hduNumberLoaded;
  }

  public int getNumberOfHeaders()
  {
    return numberOfHeaders;
  }

  public float[][] getFloatImage()
  {
    return floatImage;  
  }
  
  public String[][] getStringImage()
  {
    return stringImage;  
  }

  private float[][] handleByteImage(double bscale, double bzero, Object o)
  {
    // Apply scaling:
    byte[][] byteData = (byte[][])o;
    // The width is taken from row 0, so the array must have at least one row and all rows must be
    // the same length.
    float[][] floatData = new float[byteData.length][byteData[0].length];
      
    for(int i = 0; i < byteData.length; i++)
    {
      for(int j = 0; j < byteData[0].length; j++)
      {
        // FITS byte data is unsigned
        double val = byteData[i][j];
        // Java bytes are signed while FITS 8-bit pixels are unsigned, so negatives are shifted up
        // by 256. For example, -1 becomes 255, and with BSCALE 2 and BZERO 10 it ends as 520.
        if(val < 0.0)
          val += 256.0;
        val = (val * bscale) + bzero;
        floatData[i][j] = (float)val; 
      }
    }
      
    return floatData; 
  }
  
  private float[][] handleShortImage(double bscale, double bzero, Object o)
  {
    // Apply scaling:
    short[][] shortData = (short[][])o;
    float[][] floatData = new float[shortData.length][shortData[0].length];
      
    for(int i = 0; i < shortData.length; i++)
    {
      for(int j = 0; j < shortData[0].length; j++)
      {
        // Shorts are not shifted, so unsigned 16-bit data relies on BZERO: with BSCALE 1 and BZERO
        // 32768, -32768 becomes 0 and 32767 becomes 65535.
        floatData[i][j] = (float)((shortData[i][j] * bscale) + bzero); 
      }
    }
      
    return floatData;
  } 
  
  private float[][] handleIntegerImage(double bscale, double bzero, Object o)
  {
    int[][] intData = (int[][])o;
    float[][] floatData = new float[intData.length][intData[0].length];
      
    for(int i = 0; i < intData.length; i++)
    {
      for(int j = 0; j < intData[0].length; j++)
      {
        // Scaling runs in double and is then narrowed to float, which keeps 24 bits of mantissa;
        // e.g. 16777217 ends as 16777216.
        floatData[i][j] = (float)((intData[i][j] * bscale) + bzero); 
      }
    }
      
    return floatData;
  }
  
  private float[][] handleLongImage(double bscale, double bzero, Object o)
  {
    long[][] longData = (long[][])o;
    float[][] floatData = new float[longData.length][longData[0].length];
      
    for(int i = 0; i < longData.length; i++)
    {
      for(int j = 0; j < longData[0].length; j++)
      {
        // As with int data, results above 2^24 lose precision in the float.
        floatData[i][j] = (float)((longData[i][j] * bscale) + bzero); 
      }
    }
      
    return floatData;
  }
  
  private float[][] handleFloatImage(double bscale, double bzero, Object o)
  {  
    // Scales the array passed in, in place, and returns that same array rather than a new one.
    float[][] floatData = (float[][])o;
    for(int i = 0; i < floatData.length; i++)
    {  
      for(int j = 0; j < floatData[0].length; j++)
      {
        floatData[i][j] = (float)((floatData[i][j] * bscale) + bzero); 
      } 
    } 
      
    return floatData; 
  }
  
  private float[][] handleDoubleImage(double bscale, double bzero, Object o)
  {
    // Apply scaling:
    double[][] doubleData = (double[][])o;
    float[][] floatData = new float[doubleData.length][doubleData[0].length];
    
    for(int i = 0; i < doubleData.length; i++)
    {
      for(int j = 0; j < doubleData[0].length; j++)
      {
        // Narrowing to float loses fine differences, and values beyond float range become
        // infinity.
        floatData[i][j] = (float)((doubleData[i][j] * bscale) + bzero); 
      }
    }
    
    return floatData;
  }
}
