/*
 * Static helpers for sky-coordinate math and small numeric tasks. They round to the nearest
 * integer, test for NaN or infinite values, and convert between decimal degrees and sexagesimal
 * text. They also compute the angular separation of two RA/Dec positions, turn points into polar
 * form and find the brightest good pixel in an image. The methods hold no state and do not depend
 * on call order. computeAngularSeparation builds on computeXYZ, and findPeak builds on isBadDatum.
 */
package edu.taldetor.ipac.apt;

public class ExtendedMath {
    public static final double D2R = (Math.PI/180.0);
    public static final double R2D = (180.0/Math.PI);
    public static final double BIGGESTDOUBLE = 1.79769e308;  // this should be close to the biggest number a double can hold; before that it goes to infinity

    /**
     * Rounds half away from zero, so 2.5 gives 3 and -2.5 gives -3. The (int) cast truncates
     * toward zero, which is why 0.5 is added or subtracted according to the sign. Values outside
     * int range clamp to Integer.MAX_VALUE or MIN_VALUE under Java's cast rules.
     */
    public static int nint(double x)
    {
        int i;

        if(x >= 0)
            i = (int)(x+0.5);
        else
            i = (int)(x-0.5);

        return(i);
    }

    /**
     * Finite values, even ones as large as BIGGESTDOUBLE, count as good; only NaN and positive or
     * negative infinity are bad.
     */
    public static boolean isBadDatum(double x)
    {
        if(Double.isNaN(x)) return true;
        if(Double.isInfinite(x)) return true;
        return false;
    }

    public static boolean isBadDatum(float x)
    {
        if(Float.isNaN(x)) return true;
        if(Float.isInfinite(x)) return true;
        return false;
    }

    /**
     * RA and Dec are in degrees, and the result is a unit vector. For example, ra 0 and dec 90
     * give (0, 0, 1) up to rounding, since cos 90° is about 6e-17 in double precision.
     */
    public static double[] computeXYZ(double ra, double dec)
    {
        double[] vec = new double[3];
        double alpha = D2R*ra;
        double delta = D2R*dec;

        double cosalpha = Math.cos(alpha);
        double sinalpha = Math.sin(alpha);
        double cosdelta = Math.cos(delta);
        double sindelta = Math.sin(delta);

        vec[0] = cosdelta*cosalpha;
        vec[1] = cosdelta*sinalpha;
        vec[2] = sindelta;

        return vec;
    }

    public static double computeAngularSeparation(double ara, double adec, double bra, double bdec)
    {
        // use cartesian coords approach to avoid round off problems at small separations
        double[] avec = new double[3];
        double[] bvec = new double[3];
        avec = computeXYZ(ara, adec);
        bvec = computeXYZ(bra, bdec);
        double dx = bvec[0] - avec[0];
        double dy = bvec[1] - avec[1];
        double dz = bvec[2] - avec[2];
        // The chord between two unit vectors is 2 sin(theta/2), so theta = 2 asin(chord/2), and
        // R2D*3600 turns radians into arcseconds. For example, points 1 degree apart on the
        // equator give a chord of about 0.017453, and the result is 3600.
        double angSep = 2.0*3600.0*R2D*Math.asin(0.5*Math.sqrt(dx*dx + dy*dy + dz*dz));
        return angSep;
    }

    public static double computeDistance(double x1, double y1, double z1, double x2, double y2, double z2)
    {
        double dx = x2 - x1;
        double dy = y2- y1;
        double dz = z2 - z1;
        double distance= Math.sqrt(dx*dx + dy*dy + dz*dz);
        return distance;
    }

    /**
     * Returns {flag, degrees}. A flag of 0 means success; a flag of 1 means the text failed to
     * parse and the degrees value is 999999.9. One to three fields are accepted, and missing
     * trailing fields count as zero. For example, "12:30:00" gives (0 + 1800 + 43200)/3600 = 12.5
     * hours, times 15 = 187.5 degrees.
     */
    public static double[] convertSexagesimalToDecimalRA(String ra)
    {
        int exceptionFlag = 0;
        int rasign = 1;
        double rah = 0.0;
        double ram = 0.0;
        double ras = 0.0;
        double raDecimal = 0.0;
        String raDelims = "[hmsHMS: ]+";   // include some upper and lower case options, + is needed to accomodate using spaces as delimiters
        // An empty or blank string splits into one empty token, which fails Double.valueOf and
        // sets the flag. Text starting with a delimiter such as "h" also yields an empty first
        // token and fails the same way.
        String[] raTokens = ra.trim().split(raDelims);
        if(raTokens.length > 0 && raTokens.length <= 3)
        {
            try
            {
                rah = Double.valueOf(raTokens[0]);
                // The sign is read from the text, not the parsed value, so "-0 30 00" keeps its
                // minus even though the hours parse as -0.0. The minutes and seconds are then
                // added to |hours| and the whole sum is negated, so "-1:30:00" gives -22.5.
                if(raTokens[0].contains("-")) { rasign = -1; }
            }
            catch(NumberFormatException nfException)
            {
                exceptionFlag = 1;
            }
            try
            {
                    // There can be as few as one token. A missing minutes or seconds field raises
                    // ArrayIndexOutOfBoundsException, which leaves that field at zero rather than
                    // flagging an error.
                    ram = Double.valueOf(raTokens[1]);
            }
            catch(ArrayIndexOutOfBoundsException aioobException) { ram = 0.0; }
            catch(NumberFormatException nfException)
            {
                exceptionFlag = 1;
            }
            try
            {
                ras = Double.valueOf(raTokens[2]);
            }
            catch(ArrayIndexOutOfBoundsException aioobException) { ras = 0.0; }
            catch(NumberFormatException nfException)
            {
                exceptionFlag = 1;
            }
        }
        else
            exceptionFlag = 1;

        if(exceptionFlag == 1)
        {
            raDecimal = 999999.9;
        }
        else
        {
            raDecimal = ((ras + 60.0*ram + Math.abs(rah)*3600.0)/3600.0)*360.0/24.0;

            if(rasign < 0)
                raDecimal = -raDecimal;
        }

        double[] results = new double[2];
        // The integer flag is stored as a double so that both results fit in one array.
        results[0] = exceptionFlag;
        results[1] = raDecimal;

        return results;
    }

    /**
     * Works like the RA version, but with d/m/s delimiters and no hours-to-degrees factor. For
     * example, "-00:30:00" gives -0.5, with the sign detected from the text as before.
     */
    public static double[] convertSexagesimalToDecimalDec(String dec)
    {
        int exceptionFlag = 0;
        int decsign = 1;
        double decd = 0.0;
        double decm = 0.0;
        double decs = 0.0;
        double decDecimal = 0.0;
        String decDelims = "[dmsDMS: ]+";   // include some upper and lower case options, + is needed to accomodate using spaces as delimiters

        String[] decTokens = dec.trim().split(decDelims);
        if(decTokens.length > 0 && decTokens.length <= 3)
        {
           try
            {
                decd = Double.valueOf(decTokens[0]);
                if(decTokens[0].contains("-")) { decsign = -1; }
            }
            catch(NumberFormatException nfException)
            {
                exceptionFlag = 1;
            }
            try
            {
                    decm = Double.valueOf(decTokens[1]);
            }
            catch(ArrayIndexOutOfBoundsException aioobException) { decm = 0.0; }
            catch(NumberFormatException nfException)
            {
                exceptionFlag = 1;
            }
            try
            {
                decs = Double.valueOf(decTokens[2]);
            }
            catch(ArrayIndexOutOfBoundsException aioobException) { decs = 0.0; }
            catch(NumberFormatException nfException)
            {
                exceptionFlag = 1;
            }
        }
        else
            exceptionFlag = 1;

        if(exceptionFlag == 1)
        {
            decDecimal = 999999.9;
        }
        else
        {
            decDecimal = (decs + 60.0*decm + Math.abs(decd)*3600.0)/3600.0;

            if(decsign < 0)
                decDecimal = -decDecimal;
        }

        double[] results = new double[2];
        results[0] = exceptionFlag;
        results[1] = decDecimal;

        return results;
    }

    /**
     * Splits degrees into hours, minutes and seconds by successive floor steps. The field width 3
     * + digits leaves room for two integer digits, the point and the decimals. For example, alpha
     * 187.5 with digits 2 gives hour 12, minute 30 and the string "12h30m00.00s".
     */
    public static String convertDecimalToSexagesimalRA(double alpha, int digits)
    {
        double dhour = alpha*24.0/360.0;
        double hour = Math.floor(dhour);
        double dmin = (dhour - hour)*60.0;
        double min = Math.floor(dmin);
        double sec = (dmin - min)*60.0;
        int h = (int)hour;
        int m = (int)min;

        String fd;
        if(digits == 0)
            fd = "%02dh%02dm%02.0fs";
        else
        {
            int t = 3 + digits;
            fd = "%02dh%02dm%0" + t + "." + digits + "fs";
        }
        String result = String.format(fd, h, m, sec);
        return result;

    }

    /**
     * The sign is taken from delta and the magnitude from |delta|, so -0.5 keeps its minus
     * although its degree field is 0. With digits 0 it gives "-00d30m00s".
     */
    public static String convertDecimalToSexagesimalDec(double delta, int digits)
    {

        double delta_deg = Math.floor(Math.abs(delta));
        double delta_dmin = (Math.abs(delta) - delta_deg)*60.0;
        double delta_min = Math.floor(delta_dmin);
        double delta_sec = (delta_dmin - delta_min)*60.0;
        int deg = (int)delta_deg;
        int delta_m = (int)delta_min;
        String sgn = "+";  // assume +
        if(delta < 0.0) sgn = "-";

        String fd;
        if(digits == 0)
            fd = "%s%02dd%02dm%02.0fs";
        else
        {
            int t = 3 + digits;
            fd = "%s%02dd%02dm%0" + t + "." + digits + "fs";
        }
        String result = String.format(fd, sgn, deg, delta_m, delta_sec);
        return result;

    }

    /**
     * Converts Cartesian points (x, y) to polar points with the radius as x and the angle as y,
     * in degrees from 0 up to 360, measured from the +x axis toward +y. The input is left as it
     * is. For example, (0, 2) gives (2, 90).
     */
    public static Pt[] computePolarDataPoints(Pt[] pts)
    {
        Pt[] polar = new Pt[pts.length];
        for (int k = 0; k < pts.length; k++)
        {
            double x = pts[k].getX();
            double y = pts[k].getY();
            // atan2 returns angles in (-180, 180], and adding 360 to negative angles maps them
            // into [0, 360). For example, (0, -2) gives -90, which becomes 270. The point (0, 0)
            // gives radius 0 and angle 0.
            double angle = R2D*Math.atan2(y, x);
            if (angle < 0.0) angle += 360.0;
            polar[k] = new Pt(Math.sqrt(x*x + y*y), angle);
        }
        return polar;
    }

    /**
     * Returns the pixel of the largest good value in the first n2 rows and n1 columns of the
     * image, as Point(column, row); the first such pixel wins a tie. With no good value it gives
     * (0, 0).
     */
    public static java.awt.Point findPeak(int n1, int n2, edu.taldetor.ipac.thoth.Image image)
    {
        float[][] data = image.getImage();
        int iPeak = 0;
        int jPeak = 0;
        // Starting at negative infinity lets any finite pixel win. NaN and infinite pixels are
        // skipped by isBadDatum. n2 and n1 must not exceed the image's row and column counts.
        double peak = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < n2; i++)
        {
            for (int j = 0; j < n1; j++)
            {
                double datum = data[i][j];
                // The strict > keeps the earliest pixel in row-major order when several pixels
                // share the peak value.
                if (!isBadDatum(datum) && datum > peak)
                {
                    peak = datum;
                    iPeak = i;
                    jPeak = j;
                }
            }
        }
        // Row and column swap here: the column becomes the Point's x and the row its y.
        return new java.awt.Point(jPeak, iPeak);
    }

}
