/*
 * Turns particle positions into item counts and sets the position's size and bounds.
 */
package org.valvirel.pso;

public interface KnapsackRepresentation {
	public int getNumVariables(KnapsackProblem problem);
	public int[] decode(double[] pos, KnapsackProblem problem);
	public Range[] getPreferredRanges(KnapsackProblem problem);
}
