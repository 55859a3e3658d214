package org.valvirel.pso;

/**
 * Defines a function in terms of some variables and constants.
 */
public interface Regression {
	/**
	 * Returns the number of constants used to calculate this regression.
	 */
	public int getNumConstants();
	
	/**
	 * Returns the number of independent variables used to calculate this
	 * regression.
	 */
	public int getNumVariables();
	
	/**
	 * Sets the constants of this regression.
	 * @param constants The input constants to this equation.
	 * @throws IllegalArgumentException If the input array isn't
	 * the right number of elements.
	 */
	public void setConstants(double[] constants);
	
	/**
	 * Calculates the value of the function at the given point.
	 * 
	 * @param location The location to perform the test at. The 
	 * number of elements must match <code>getNumVariables()</code>.
	 */
	public double calculate(double[] location);
	
	/**
	 * Returns the set of ranges that best describe the search
	 * space. That is, ranges that are likely to contain most of the
	 * maximums.
	 * 
	 * @return An array of ranges, with one range for each constant.
	 */
	public Range[] getPreferredRanges();
}
