/*
 * Holds a grid of double values together with cell sizes and integer coordinates for each axis.
 * All of these are stored exactly as passed to the constructor and read through index getters.
 */
package edu.taldetor.ipac.apt;

public class NumericalGrid {

	private int cellSizeX;
	private int cellSizeY;
	private int[] x;
	private int[] y;
	private double[][] data;
	

	/*
	 * Constructor
	 */
	public NumericalGrid(int cX, int cY, int[] gX, int[] gY, double[][] gD){
		cellSizeX = cX;
		cellSizeY = cY;
		x = gX;
		y = gY;
		data = gD;
	}
	
	public int getCellSizeX() {
		return cellSizeX;
	}

	public int getCellSizeY() {
		return cellSizeY;
	}


	public int getLengthX() {
		return x.length;
	}
	
	public int getLengthY() {
		return y.length;
	}
	
	
	public int getX(int j) {
		return x[j];
	}
	
	public int getY(int i) {
		return y[i];
	}
	
    
	/*
	 * Return double-precision datum at ith, jth pixel
	 * 
	 */
	public double getDatum(int i, int j){
		// The first index is the row and the second the column; getY takes the row index i, and
		// getX takes the column index j.
		return data[i][j];
	}	

	
}
