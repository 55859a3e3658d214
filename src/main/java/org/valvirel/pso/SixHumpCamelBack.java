package org.valvirel.pso;

/**
 * A simple two-dimensional function with six local optima.
 * 
 * The definition is <b>f(x1,x2) = -4[(4 - 2.1(x1^2) + ((x1^4)/3))(x1^2) + x1*x2 + (-4 + 4(x2^2))(x2^2)]</b>.
 */
public class SixHumpCamelBack implements FitnessFunction {

	/** {@inheritDoc} */
	public int getNumVariables() {
		return 2;
	}

	/** {@inheritDoc} */
	public double getFitness(final double[] location) {
		double x1 = location[0];
		double x2 = location[1];
		return -4
				* ((4 - (2.1 * (x1 * x1)) + ((Math.pow(x1, 4)) / 3)) * (x1 * x1)
						+ x1 * x2 + (-4 + 4 * (x2 * x2)) * (x2 * x2));
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This function always returns <code>{{-1.9, 1.9}, {-1.1, 1.1}}</code>, which is the region including the
	 * six local optima.
	 * </p>
	 */
	@Override
	public Range[] getPreferredRanges() {
		return new Range[] { new Range(-1.9, 1.9), new Range(-1.1, 1.1) };
	}

}
