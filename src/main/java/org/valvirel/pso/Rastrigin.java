package org.valvirel.pso;

import java.util.Arrays;

/**
 * The Rastrigin function.
 */
public class Rastrigin implements FitnessFunction {
	/** The number of variables */
	private int parameters;
	/** An n-dimensional hypercube. */
	private static final Range range = new Range(-5.12, 5.12);

	/**
	 * Make a new Rastrigin function. The function expects to be maximized, so it inverts
	 * the standard formula.
	 * @param parameters An integer >= 1 indicating the dimension of the hypercube to use. 
	 * The Rastrigin formula is calculated, then the results are summed.
	 */
	public Rastrigin(int parameters) {
		this.parameters = parameters;
	}

	/**
	 * @see org.valvirel.pso.FitnessFunction#getNumVariables()
	 */
	@Override
	public int getNumVariables() {
		return parameters;
	}

	/**
	 * @see org.valvirel.pso.FitnessFunction#getFitness(double[])
	 */
	@Override
	public double getFitness(double[] location) {
		double sum = 0;
		for (int i = 0; i < location.length; i++) {
			sum += location[i] * location[i] - 10  * Math.cos(2 * Math.PI * location[i]) + 10;
		}
		return -sum;
	}

	/**
	 * @see org.valvirel.pso.FitnessFunction#getPreferredRanges()
	 */
	@Override
	public Range[] getPreferredRanges() {
		Range[] result = new Range[parameters];
		Arrays.fill(result, range);
		return result;
	}

}
