package org.valvirel.pso;

/**
 * A variant of the Branin RCOS function, converted to a maximisation problem by returning the negative of the result.
 */
public class BraininRCOS implements FitnessFunction {
	@Override
	public int getNumVariables() {

		return 2;
	}

	@Override
	public double getFitness(double[] location) {
		final double b = 5.0 / (4.0 * Math.PI * Math.PI);
		final double d = 6.0;
		final double f = 1 / (8 * Math.PI);
		
		double x = location[0];
		double y = location[1];
		
		double partA = y - b * x * x + 5.0 * x / Math.PI - d;
		double partB = 10 * (1 - f) * Math.cos(x) + 10;
		
		return -(partA * partA + partB);
	}

	/**
	 * Returns the preferred extents for each variable.
	 */
	@Override
	public Range[] getPreferredRanges() {
		return new Range[] { new Range(-5.0, 10.0), new Range(0.0, 15.0) };
	}

}
