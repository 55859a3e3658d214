/*
 * Defines a one-variable fitness function with five equal peaks spread evenly across its preferred
 * range.
 */
package org.valvirel.pso;

/**
 * Single variable function sin(5 * pi * x)^6 over [0, 1].
 */
public class DebsFirstFunction implements FitnessFunction {
    @Override
    public int getNumVariables() {
        return 1;
    }

    @Override
    public double getFitness(double[] location) {
        // The even sixth power keeps values between 0 and 1; the value reaches 1 where 5*pi*x =
        // pi/2 + k*pi, so at x = 0.1, 0.3, 0.5, 0.7 and 0.9.
        return Math.pow(Math.sin(5 * Math.PI * location[0]), 6);
    }

    @Override
    public Range[] getPreferredRanges() {
        return new Range[]{new Range(0, 1)};
    }
}
