package org.valvirel.pso;

/**
 * Adapts a regression into a regression source.
 */
public class PolynomialSource implements RegressionSource {
	private PolynomialRegression regression;

	/**
	 * Make a new polynomial source.
	 */
	public PolynomialSource(int order) {
		regression = new PolynomialRegression(order);
	}

	/**
	 * Make a new polynomial source, and set its order and constants.
	 */
	public PolynomialSource(double[] constants) {
		// A polynomial of order n has n + 1 constants
		regression = new PolynomialRegression(constants.length - 1);
		setConstants(constants);
	}

	/**
	 * Set the constants that define the underlying regression.
	 */
	public void setConstants(double[] constants) {
		regression.setConstants(constants);
	}
	
	/**
	 * @see org.valvirel.pso.RegressionSource#calculate(double[])
	 */
	@Override
	public double calculate(double[] location) {
		return regression.calculate(location);
	}

	/**
	 * @see org.valvirel.pso.RegressionSource#getTestPoints()
	 */
	@Override
	public double[][] getTestPoints() {
		return null;
	}

}
