package org.valvirel.pso;

/**
 * A source of a regression that can be used to compare PSO
 * results with samples.
 */
public interface RegressionSource {
	/**
	 * Calculates the value of the target function at the
	 * specified point.
	 * @param location The location to calculate the value of.
	 * @return The value of the function at the specified point.
	 */
	public double calculate(double[] location);
	
	/**
	 * Return a set of test points for this function. 
	 * @return A set of test points, each with one element per
	 * variable of the function.
	 */
	public double[][] getTestPoints();
}
