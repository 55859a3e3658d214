/*
 * Two-variable test fitness, with both variables ranging over -6 to 6.
 */
package org.valvirel.pso;

public class Himmelblau implements FitnessFunction {

	public int getNumVariables() {
		return 2;
	}

	public double getFitness(double[] location) {
		double x = location[0];
		double y = location[1];
		
		double partA = x*x + y - 11;
		double partB = x + y*y - 7;
		
		// At (3, 2) both parts are 0, giving the top score of 200.
		return 200 - partA*partA - partB*partB;			
	}

	public Range[] getPreferredRanges() {
		Range range = new Range(-6, 6);
		return new Range[] { range, range };
	}
}
