package org.valvirel.pso;

/**
 * A k degree polynomial regression in 1 variable.
 */
public class PolynomialRegression extends RegressionAdapter {
	/** Order of this function. 0 is constant, 1 is linear, etc. */
	private int order;

	/**
	 * Construct a new polynomial function with the specified order.
	 * @param order The largest power of the function. eg, 0 is constant, 1 is linear, etc. Must be >= 0.
	 */
	public PolynomialRegression(int order) {
		if (order < 0)
			throw new IllegalArgumentException("order cannot be < 0");
		this.order = order;
		setPreferredRanges(null);
		setConstants(new double[order + 1]);
	}

	
	/**
	 * @see org.valvirel.pso.Regression#getNumConstants()
	 */
	@Override
	public int getNumConstants() {
		return order + 1;
	}

	/**
	 * @see org.valvirel.pso.Regression#getNumVariables()
	 */
	@Override
	public int getNumVariables() {
		return 1;
	}
	
	/**
	 * @see org.valvirel.pso.RegressionAdapter#setConstants(double[])
	 */
	@Override
	public void setConstants(double[] constants) {
		super.setConstants(constants);
	}
	
	/**
	 * Constants are in descending order of power; constants[0] belongs to the highest power.
	 * @see org.valvirel.pso.Regression#calculate(double[])
	 */
	@Override
	public double calculate(double[] location) {
		double result = 0;
		double x = location[0];
		double[] constants = getConstants();
		for (int power = order; power >= 0; power--)
			result += constants[order - power] * Math.pow(x, power);
		return result;
	}
	
	/**
	 * @see org.valvirel.pso.RegressionAdapter#setPreferredRanges(Range[])
	 */
	@Override
	public void setPreferredRanges(Range[] preferredRanges) {
		super.setPreferredRanges(preferredRanges);
	}

	
}
