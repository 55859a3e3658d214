package org.valvirel.pso;

/**
 * Evaluates a regression based on several known inputs and outputs.
 */
public class RegressionEvaluator implements FitnessFunction {
	/** Source of the values we're trying to match */
	private RegressionSource source;
	/** Regression function we'll try to match */
	private Regression regression;
	/** Preferred ranges for each dimension */
	private Range[] preferredRanges = null;
	
	/**
	 * Make a new regression evaluator.
	 * @param regression The regression function that we're trying to match.
	 * @param source The function we're trying to reproduce.
	 */
	public RegressionEvaluator(Regression regression, RegressionSource source) {
		// We need our measurements to have the right shape for the test function
		if (regression.getNumVariables() != source.getTestPoints()[0].length)
			throw new IllegalArgumentException("Regression function requires a different number of variables to the source function");

		this.source = source;
		this.regression = regression;
	}

	/**
	 * @see org.valvirel.pso.FitnessFunction#getNumVariables()
	 */
	@Override
	public int getNumVariables() {
		return regression.getNumConstants();
	}

	/**
	 * @see org.valvirel.pso.FitnessFunction#getFitness(double[])
	 */
	@Override
	public double getFitness(double[] location) {
		regression.setConstants(location);

		// Calculate the error
		double error = 0;
		for (double[] testPoint : source.getTestPoints()) {
			double expected = source.calculate(testPoint);
			double actual = regression.calculate(testPoint);
			
			// Residual. Can safely be negative, due to squaring 
			double difference = expected - actual;
			// Sum of squares
			error += difference * difference;
		}
		
		error = Math.sqrt(error);
		
		return -error;
	}

	/**
	 * @see org.valvirel.pso.FitnessFunction#getPreferredRanges()
	 */
	@Override
	public Range[] getPreferredRanges() {
		if (preferredRanges == null)
			return regression.getPreferredRanges(); 
		else
			return preferredRanges;
	}
	
	public void setPreferredRanges(Range[] preferredRanges) {
		if (preferredRanges == null) {
			this.preferredRanges = null;
		} else {
			if (preferredRanges.length != getNumVariables())
				throw new IllegalArgumentException("Argument has wrong number of elements");
			this.preferredRanges = new Range[this.getNumVariables()];
			System.arraycopy(preferredRanges, 0, this.preferredRanges, 0, this.getNumVariables());
		}
	}

	/**
	 * Returns the regression that this regression evaluator is using to compute its
	 * fitness scores. This is the function that it is trying to discover the constants for.
	 * 
	 * @return The regression that this class is using to evaluate itself against its data
	 * set.
	 */
	public Regression getRegression() {
	    return regression;
	}
	
	/**
	 * Gets the source of values for the regression
	 * @return the source
	 */
	public RegressionSource getRegressionSource() {
		return source;
	}
}
