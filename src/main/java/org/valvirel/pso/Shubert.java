package org.valvirel.pso;

import java.util.Arrays;

/**
 * The Shubert function.
 */
public class Shubert implements FitnessFunction {
	/** The number of variables */
	private int parameters;
	/** An n-dimensional hypercube. */
	private static final Range range = new Range(-10, 10);

	/**
	 * Make a new Shubert function. The function expects to be maximized, so it inverts
	 * the standard formula.
	 * @param parameters An integer >= 1 indicating the dimension of the hypercube to use. 
	 * The Shubert formula is calculated, then the results are multiplied together.
	 */
	public Shubert(int parameters) {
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
		double result = 1;
		for (int index = 0; index < location.length; index++) {

			double sum = 0;
			for (int i = 1; i <= 5; i++) {
				sum += i * Math.cos((i+1) * location[index] + i);
			}
			result *= sum;
		}

		return -result;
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
