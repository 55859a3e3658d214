/*
 * Line-fitting test: the two variables are a candidate slope and intercept, both within 0 to 250,
 * scored against the true line at x = 0 through 19.
 */
package org.valvirel.pso;

import java.util.Arrays;

public class LinearRegression implements FitnessFunction {

	private static final Range range = new Range(0, 250);
	
	private double actualA;
	private double actualB;
	
	public LinearRegression(double actualA, double actualB) {
		this.actualA = actualA;
		this.actualB = actualB;
	}
	
	public int getNumVariables() {
		return 2;
	}

	public double getFitness(double[] location) {
		// So the two position variables represent A and B.
		double error = 0;
		for (int x = 0; x < 20; x++) {
			double testValue = location[0]*x + location[1];
			double actualValue = actualA*x + actualB;
			double diff = testValue - actualValue;
			error += diff*diff;
		}
		
		// Negated so that a smaller error gives a higher fitness; the exact parameters score 0,
		// the maximum.
		return -error;
	}

	public Range[] getPreferredRanges() {
		Range[] result = new Range[2];
		Arrays.fill(result, range);
		return result;
	}

}
