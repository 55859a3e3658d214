package org.valvirel.pso;

import java.util.Arrays;

/**
 * Fitness function representing sigmoid regression.
 */
public class SigmoidRegression extends RegressionAdapter {
	private static final Range DEFAULT_RANGE_A_B_D = new Range(-1e6, 1e6);
	private static final Range DEFAULT_RANGE_C = new Range(-100, 100);

	/**
	 * Creates a new instance of this.
	 * <p>A reasonable default range for the constants is set.</p>
	 */
	public SigmoidRegression() {
		super(DEFAULT_RANGE_A_B_D);
	}

	/**
	 * {@inheritDoc}
	 * <p>This function always returns 4.</p>
	 */
	public int getNumConstants() {
		return 4;
	}

	/**
	 * {@inheritDoc}
	 * <p>This function always returns 1.</p>
	 */
	public int getNumVariables() {
		return 1;
	}

	// see super-docs
	public double calculate(final double[] location) {
		double[] constants = this.getConstants();
		double x = location[0];
		double a = constants[0];
		double b = constants[1];
		double c = constants[2];
		double d = constants[3];
		return d / (a + b * Math.pow(Math.E, -c * x));
	}

	// see super-docs
	public void setPreferredRanges(Range[] preferredRanges) {
		if (preferredRanges == null) {
			preferredRanges = new Range[this.getNumConstants()];
			Arrays.fill(preferredRanges, this.getDefaultRange());
			preferredRanges[2] = DEFAULT_RANGE_C;
		}
		super.setPreferredRanges(preferredRanges);
	}

}
