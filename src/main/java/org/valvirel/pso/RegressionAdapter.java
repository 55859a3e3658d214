package org.valvirel.pso;

import java.util.Arrays;

/**
 * Abstract base class that implements useful behavior for actual Regression 
 * implementations.
 */
public abstract class RegressionAdapter implements Regression {
	/** Default range */
	public static final Range DEFAULT_RANGE = new Range(-100, 100);
	
	/** Preferred ranges for each constant */
	private Range[] preferredRanges;
	/** Range used when no preferred ranges are given */
	private Range defaultRange = DEFAULT_RANGE;
	
	/** The constants for this function */
	private double[] constants; 
	
	/**
	 * Make a new regression adapter, using <code>DEFAULT_RANGE</code>
	 * as the default range.
	 */
	protected RegressionAdapter() {
		this(null);
	}

	/**
	 * Make a new regression adapter, using the provided range
	 * as the default range.
	 * @param defaultRange the default range for each dimension, or <code>null</code>
	 * to use <code>DEFAULT_RANGE</code>.
	 */
	protected RegressionAdapter(Range defaultRange) {
		setDefaultRange(defaultRange);
		setPreferredRanges(null);
		this.constants = new double[getNumConstants()];
	}

	/**
	 * Set the default range which all unset ranges use.
	 */
	protected void setDefaultRange(Range defaultRange) {
		if (defaultRange == null)
			this.defaultRange = DEFAULT_RANGE;
		else
			this.defaultRange = defaultRange;
	}

	/**
	 * Get the default range which all unset ranges use.
	 * @return A range, guaranteed not to be <code>null</code>
	 */
	protected Range getDefaultRange() {
		return defaultRange;
	}
	
	/**
	 * Returns the set of ranges that best describe the search
	 * space. That is, ranges that are likely to contain most of the
	 * maximums.
	 * 
	 * @return A defensive copy of the preferred ranges, with one range
	 * for each constant.
	 */
	@Override
	public Range[] getPreferredRanges() {
		Range[] result = new Range[preferredRanges.length];
		System.arraycopy(preferredRanges, 0, result, 0, result.length);
		return result;
	}
	
	/**
	 * Sets the ranges that best describe the search space. That is,
	 * ranges that are likely to contain most of the maximums.
	 * @param preferredRanges An array of ranges, with one range for 
	 * each constant, or <code>null</code> to use the default range for
	 * all dimensions.
	 * @throws IllegalArgumentException If the array has the wrong length.
	 */
	protected void setPreferredRanges(Range[] preferredRanges) {
		if (preferredRanges != null && preferredRanges.length != getNumConstants())
			throw new IllegalArgumentException("Range array is wrong length");
		
		// The number of constants may not be known yet when the base constructor runs
		if (this.preferredRanges == null || this.preferredRanges.length != getNumConstants())
			this.preferredRanges = new Range[getNumConstants()];
		if (preferredRanges != null)
			System.arraycopy(preferredRanges, 0, this.preferredRanges, 0, preferredRanges.length);
		else
			Arrays.fill(this.preferredRanges, defaultRange); 
	}

	/**
	 * Sets the constants for this function.
	 * @param constants The input constants to this equation.
	 * @throws IllegalArgumentException If the input array isn't
	 * the right number of elements.
	 */
	@Override
	public void setConstants(double[] constants) {
		if (constants.length != getNumConstants())
			throw new IllegalArgumentException("Constants array must have " + getNumConstants() + " elements");
		if (this.constants.length != getNumConstants())
			this.constants = new double[getNumConstants()];
		System.arraycopy(constants, 0, this.constants, 0, constants.length);
	}
	
	/**
	 * Gets the currently set constants for this function.
	 */
	protected double[] getConstants() {
		double[] result = new double[constants.length];
		System.arraycopy(constants, 0, result, 0, constants.length);
		return result;
	}
}
