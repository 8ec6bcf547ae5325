package edu.taldetor.ipac.apt;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Header values and image data of one FITS header-data unit. ReadFitsFile calls a keyword setter
 * only when the card is in the header, so each setter also marks its keyword present; the
 * getIsXxx flags (1 present, 0 absent) tell WCS which astrometry keywords it can use.
 */
public class HDU {

    // Header cards by keyword: the value without quotes and comment, and the raw text after "=".
    private Map<String, String> headerCards = new LinkedHashMap<String, String>();
    private Map<String, String> rawHeaderCards = new LinkedHashMap<String, String>();

    private boolean primary = false;

    private int bitpix, naxis, naxis1, naxis2, naxis3 = 1, chnlNum;
    private int hasBUNIT = 0, hasGain = 0;
    private int isBSCALE = 0, isBZERO = 0;
    private int wcsMethod = 0;
    private double bscale = 1.0, bzero = 0.0, gain, mjd_obs;
    private String bunit, instrument, filter, filter1, filter2, filter3, date_obs;
    private String xtension, extName, ztension;

    // Astrometry keywords and their presence flags.
    private String ctype1, ctype2;
    private int isCtype1 = 0, isCtype2 = 0;
    private double crpix1, crpix2, crval1, crval2, crota2, cdelt1, cdelt2;
    private double cd1_1, cd1_2, cd2_1, cd2_2, pc1_1, pc2_2;
    private int isCrpix1 = 0, isCrpix2 = 0, isCrval1 = 0, isCrval2 = 0, isCrota2 = 0;
    private int isCdelt1 = 0, isCdelt2 = 0, isCd1_1 = 0, isCd1_2 = 0, isCd2_1 = 0, isCd2_2 = 0;
    private int isPc1_1 = 0, isPc2_2 = 0;

    // The displayed sub-image: first row and column (0-based) and the number of rows and columns.
    private int iImageFirst, jImageFirst, iImageSize, jImageSize;

    private RandomAccessImageArray imageArray;
    private Thumbnail thumbnail;

    public HDU() {
    }

    // Header cards -------------------------------------------------------------------------
    public void setHeaderCard(String key, String value) { headerCards.put(key.trim(), value); }
    public void setRawHeaderCard(String key, String raw) { rawHeaderCards.put(key.trim(), raw); }

    /**
     * Returns the value of the card with the given keyword, or null if the header lacks it.
     */
    public String getHeaderCard(String key) { return headerCards.get(key); }

    public void setPrimary() { primary = true; }

    // Image-structure keywords -------------------------------------------------------------
    public void setBitPix(int i) { bitpix = i; }
    public int getBitPix() { return bitpix; }
    public void setNAXIS(int i) { naxis = i; }
    public int getNAXIS() { return naxis; }
    public void setNAXIS1(int i) { naxis1 = i; }
    public int getNAXIS1() { return naxis1; }
    public void setNAXIS2(int i) { naxis2 = i; }
    public int getNAXIS2() { return naxis2; }
    public void setNAXIS3(int i) { naxis3 = i; }
    public int getNAXIS3() { return naxis3; }
    public void setChnlNum(int i) { chnlNum = i; }

    public void setBSCALE(double d) { bscale = d; isBSCALE = 1; }
    public double getBSCALE() { return bscale; }
    public int getIsBSCALE() { return isBSCALE; }
    public void setBZERO(double d) { bzero = d; isBZERO = 1; }
    public double getBZERO() { return bzero; }
    public int getIsBZERO() { return isBZERO; }

    public void setXtension(String s) { xtension = s; }
    public String getXtension() { return xtension; }
    public void setExtName(String s) { extName = s; }
    public String getExtName() { return extName; }
    public void setZtension(String s) { ztension = s; }

    // Descriptive keywords -----------------------------------------------------------------
    public void setBUNIT(String s) { bunit = s; hasBUNIT = 1; }
    public String getBUNIT() { return bunit; }
    /**
     * ReadFitsFile calls this after every card with its own flag for that card, so the flag holds
     * only for the last card; getBUNIT, which keeps the value once set, is the one to rely on.
     */
    public void setHasBUNIT(int i) { hasBUNIT = i; }
    public int getHasBUNIT() { return hasBUNIT; }
    public void setGAIN(double d) { gain = d; hasGain = 1; }
    public double getGAIN() { return gain; }
    public void setHasGain(int i) { hasGain = i; }
    public void setMJD_OBS(double d) { mjd_obs = d; }
    public void setDATE_OBS(String s) { date_obs = s; }
    public void setINSTRUMENT(String s) { instrument = s; }
    public void setFILTER(String s) { filter = s; }
    public void setFILTER1(String s) { filter1 = s; }
    public void setFILTER2(String s) { filter2 = s; }
    public void setFILTER3(String s) { filter3 = s; }

    // Astrometry keywords ------------------------------------------------------------------
    public void setCtype1(String s) { ctype1 = s; isCtype1 = 1; }
    public String getCtype1() { return ctype1; }
    public int getIsCtype1() { return isCtype1; }
    public void setCtype2(String s) { ctype2 = s; isCtype2 = 1; }
    public String getCtype2() { return ctype2; }
    public int getIsCtype2() { return isCtype2; }
    public void setCrpix1(double d) { crpix1 = d; isCrpix1 = 1; }
    public double getCrpix1() { return crpix1; }
    public int getIsCrpix1() { return isCrpix1; }
    public void setCrpix2(double d) { crpix2 = d; isCrpix2 = 1; }
    public double getCrpix2() { return crpix2; }
    public int getIsCrpix2() { return isCrpix2; }
    public void setCrval1(double d) { crval1 = d; isCrval1 = 1; }
    public double getCrval1() { return crval1; }
    public int getIsCrval1() { return isCrval1; }
    public void setCrval2(double d) { crval2 = d; isCrval2 = 1; }
    public double getCrval2() { return crval2; }
    public int getIsCrval2() { return isCrval2; }
    public void setCrota2(double d) { crota2 = d; isCrota2 = 1; }
    public double getCrota2() { return crota2; }
    public int getIsCrota2() { return isCrota2; }
    public void setCdelt1(double d) { cdelt1 = d; isCdelt1 = 1; }
    public double getCdelt1() { return cdelt1; }
    public int getIsCdelt1() { return isCdelt1; }
    public void setCdelt2(double d) { cdelt2 = d; isCdelt2 = 1; }
    public double getCdelt2() { return cdelt2; }
    public int getIsCdelt2() { return isCdelt2; }
    public void setCd1_1(double d) { cd1_1 = d; isCd1_1 = 1; }
    public double getCd1_1() { return cd1_1; }
    public int getIsCd1_1() { return isCd1_1; }
    public void setCd1_2(double d) { cd1_2 = d; isCd1_2 = 1; }
    public double getCd1_2() { return cd1_2; }
    public int getIsCd1_2() { return isCd1_2; }
    public void setCd2_1(double d) { cd2_1 = d; isCd2_1 = 1; }
    public double getCd2_1() { return cd2_1; }
    public int getIsCd2_1() { return isCd2_1; }
    public void setCd2_2(double d) { cd2_2 = d; isCd2_2 = 1; }
    public double getCd2_2() { return cd2_2; }
    public int getIsCd2_2() { return isCd2_2; }
    public void setPc1_1(double d) { pc1_1 = d; isPc1_1 = 1; }
    public double getPc1_1() { return pc1_1; }
    public int getIsPc1_1() { return isPc1_1; }
    public void setPc2_2(double d) { pc2_2 = d; isPc2_2 = 1; }
    public double getPc2_2() { return pc2_2; }
    public int getIsPc2_2() { return isPc2_2; }
    public void setWcsMethod(int i) { wcsMethod = i; }

    // Image data ---------------------------------------------------------------------------
    public void setImageArray(RandomAccessImageArray a) { imageArray = a; }
    public RandomAccessImageArray getImageArray() { return imageArray; }
    public Thumbnail getThumbnail() { return thumbnail; }

    public int get_iImageFirst() { return iImageFirst; }
    public int get_jImageFirst() { return jImageFirst; }
    public int get_iImageSize() { return iImageSize; }
    public int get_jImageSize() { return jImageSize; }

    /**
     * Sets the sub-image to display: the whole image when both axes fit within maxImageSize,
     * otherwise the central maxImageSize-wide part of each axis that is too long, and the user is
     * told so.
     */
    public void recomputeImageSize(int maxImageSize, ControlJFrame cjf) {
        jImageSize = Math.min(naxis1, maxImageSize);
        iImageSize = Math.min(naxis2, maxImageSize);
        jImageFirst = (naxis1 - jImageSize)/2;
        iImageFirst = (naxis2 - iImageSize)/2;
        if (jImageSize < naxis1 || iImageSize < naxis2) {
            JOptionPane.showMessageDialog(cjf,
                String.format("The image (%d x %d pixels) is larger than the maximum image size (%d).\n" +
                              "Only its central %d x %d pixels, starting at pixel (%d, %d), are read.\n\n",
                              naxis1, naxis2, maxImageSize, jImageSize, iImageSize, jImageFirst+1, iImageFirst+1),
                "Image Trimmed", JOptionPane.INFORMATION_MESSAGE, APT.icon);
        }
    }

    /**
     * Builds the thumbnail of the image data read into this HDU.
     */
    public void recomputeThumbnail() {
        Image image = imageArray.getImage();
        thumbnail = new Thumbnail(image.getImageWidth(), image.getImageHeight(), imageArray);
    }

}
