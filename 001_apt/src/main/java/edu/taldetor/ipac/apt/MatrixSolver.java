package edu.taldetor.ipac.apt;

/**
 * Class <code>MatrixSolver</code> solves N equations and N unknowns using 
 * scaled partial pivoting, Gaussian elimination, and back substitution.
 * <p>
 */
public class MatrixSolver  {

    /**
     * Static state is shared by all instances. A new MatrixSolver overwrites it, and getFlag and
     * backsub act on the last matrix built.
     */
    private static int n, m;

    private static double[][] w;

    private static int iflg;


  /**
   * Constructor.
   * <p>
   * Upon constructing the instance of this class, the Gaussian elimination
   * is carried out with the provided input matrix.
   *
   * @param       win is the input matrix.
   * @param       nin is the number of rows of the input matrix.
   * @param       min is the number of columns in the input matrix.
   *
   */
    public MatrixSolver(double[][] win, int nin, int min){

	// The caller's array is rearranged and overwritten in place.
	w = win;
	n = nin;
	m = min;

	elimWithScaledPartialPivoting();

    }



  /**
   * The Gaussian elimination scheme is implemented with partial pivoting.
   * <p>
   *
   * The scaled partial pivoting repeatedly rearranges the equations so that
   * minimal round-off error may be obtained.  This is accomplished by
   * swapping rows of matrix w[][] in place.
   * <p>
   */
  private static void elimWithScaledPartialPivoting() {

      double[] s = new double[n];

      iflg = 1;

      int nn = n;

      // The scale of each row is the sum of absolute values in its first n columns. The right-hand
      // side is excluded.
      for (int i=0;i<n;i++) {

	  s[i] = 0.0f;

	  for (int j=0;j<n;j++) {
	      s[i] = s[i]+Math.abs(w[i][j]);
	  }

	  if(s[i] == 0.0f) {
	      // iflg starts at 1, so negating it gives -1, meaning singular.
	      iflg = -iflg;
	      return;
	  }
      }


      for (int k=0;k<nn;k++) {

	  int l = k;

	  double test = Math.abs(w[k][k])/s[k];

	  for (int j=k;j<n;j++) {

	      // Picks the row with the largest pivot relative to its scale.
	      double ratio = Math.abs(w[j][k]/s[j]);

	      if(ratio <= test) continue;

	      test = ratio;
	      l=j;
	  }

	  if (test == 0.0f) {
	      iflg = -iflg;
	      return;
	  }

	  if (l != k) {

	      // Swap the rows
	      for (int jj=k;jj<m;jj++) {
		  double temp = w[k][jj];
		  w[k][jj] = w[l][jj];
		  w[l][jj] = temp;
	      }

	      double stemp = s[k];
	      s[k] = s[l];
	      s[l] = stemp;

	  }

	  int kk = k+1;

	  for (int i=kk;i<n;i++) {
	      // The multiplier is stored in the eliminated slot, so the lower triangle no longer holds
	      // matrix values.
	      w[i][k] = -w[i][k]/w[k][k];
	      for (int j=kk;j<m;j++) {
		  w[i][j] = w[i][j]+w[i][k]*w[k][j];
	      }
	  }

      }

      if (w[n-1][n-1] == 0.0f) {
	  iflg = -iflg;
      }

  }


  /**
   * The flag tells whether the elimination found a singular matrix.
   * <p>
   *
   * @return        flag, 1 on success and -1 if a singular matrix is present.
   */
  public static int getFlag() {
      return iflg;
  }


  /**
   * The unknown vector is determined by means of a back substitution step.
   * <p>
   *
   * @return        xvec is the vector of unknows.
   */
  public static double[] backsub() {

      double[] xvec = new double[n];

      // Check getFlag() == 1 first. Column m-1 is read as the single right-hand side, so this
      // assumes m == n+1.
      xvec[n-1] = w[n-1][m-1]/w[n-1][n-1];

      int nn = n-1;
      

      for (int i=0;i<n;i++) {

	  int ii = n-1-i;
	  double sum = w[ii][m-1];

	  int jj = m-1-i;

	  for (int j=jj;j<n;j++) {
	      sum = sum - w[ii][j]*xvec[j];
	  }

	  xvec[ii] = sum/w[ii][ii];

      }

      return xvec;
  }


  public static void main(String[] args) {

      double[][] w = new double[3][4];

      w[0][0] = 1.0;
      w[0][1] = 2.0;
      w[0][2] = 1.0;
      w[0][3] = 3.0;

      w[1][0] = 3.0;
      w[1][1] = 4.0;
      w[1][2] = 0.0;
      w[1][3] = 3.0;

      w[2][0] = 2.0;
      w[2][1] = 10.0;
      w[2][2] = 4.0;
      w[2][3] = 10.0;


      // This 3x4 array is an augmented matrix: three equations plus one right-hand-side column.
      MatrixSolver mat = new MatrixSolver(w,3,4);

      int flag =  mat.getFlag();

      System.out.printf("----------->flag = %d\n",flag);

      double[] xvec =  mat.backsub();

      System.out.printf("----------->xvec = %f, %f, %f\n",xvec[0],xvec[1],xvec[2]);

  }


}
