package org.valvirel.pso;

import java.util.Arrays;

/**
 * Simulate a step function
 */
public class DeJongF3 implements FitnessFunction {
    /** How many parameters exist for this function */
    private int parameters;
    /** What is the suggested range for each variable */
    private static final Range range = new Range(-5.12, 5.12);

    /**
     * Construct a DeJongF3 function with the number of variables to use
     * @param parameters How many of this function being used
     */
    public DeJongF3(int parameters) {
        this.parameters = parameters;
    }

    /**
     * How many parameters exist for this function
     * @return The parametric count for this function
     */
    @Override
    public int getNumVariables() {
        return parameters;
    }

    /**
     * Simulates a single observation event.
     *
     * @param location The point to obtain a fitness value for
     * @return The fitness
     */
    @Override
    public double getFitness(double[] location) {
        int sum = 0;
        for(double x : location) {
            sum -= (int)Math.floor(x);
        }
        return sum;
    }

    /**
     * Obtain the range for this function
     * @return -5.12, 5.12 for each parameter
     */
    @Override
    public Range[] getPreferredRanges() {
        Range result[] = new Range[parameters];
        Arrays.fill(result, range);
        return result;
    }
}
