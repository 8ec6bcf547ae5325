package edu.taldetor.ipac.thoth;

/**
 *
 * <p>Title         : RMS </p>
 *
 * <p>Description   : Root mean square of an array of doubles. </p>
 *
 */
public class RMS
{
    // Private member fields.
    private double rms;
    private double[] data;

    /**
     * Constructor.
     *
     * @param  array
     */
    public RMS( double[] array )
    {
	data = array;
    }


    /**
     * compute
     *
     * @return double
     */
    public double compute()
    {
	// Recomputes from the current array contents on every call.
	RmsOfArray();

	return rms;

    }  // end of compute()


    /**
     * RmsOfArray
     */
    private void RmsOfArray()
    {
	int n;
	double rms;

	n = 0;
	rms = 0.;
	for ( int i = 0; i < data.length; i++ )
	{
	    rms += data[i]*data[i];
	    n++;
	}

	// For example, {3, 4} gives sqrt((9 + 16) / 2) ≈ 3.536. An empty array skips the division and
	// yields 0 instead of NaN.
	if ( n > 1 ) rms /= (double)n;

	rms = Math.sqrt( rms );

	this.rms = rms;

    }  // end of RmsOfArray()

}
