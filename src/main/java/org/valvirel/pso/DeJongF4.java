package org.valvirel.pso;

import java.util.Arrays;

import uchicago.src.sim.util.Random;

/**
 * The quartic function with Gaussian noise
 */
public class DeJongF4 implements FitnessFunction {
    /** The parameter count for this function */
    private int parameters;
    /** The range for all of the parameters for this instance */
    private static final Range range = new Range(-1.28, 1.28);

    /**
     * Create a DeJongF4 function with a particular parameter count
     * @param parameters how many parameters exist
     */
    public DeJongF4(int parameters) {
        this.parameters = parameters;
        if(Random.normal == null) {
            Random.createNormal(0,1);
        }
    }

    /**
     * How many parameters for this function
     * @return The parameter count given at construction
     */
    @Override
    public int getNumVariables() {
        return parameters;
    }

    /**
     * Simulates a single observation event.
     *
     * @param location The point to obtain a fitness value for
     * @return The fitness of this observation
     */
    @Override
    public double getFitness(double[] location) {
        double sum = 0;

        for(int i = location.length - 1; i >= 0; i--) {
            double x = location[i];
            sum -= ((i + 1) * x*x*x*x) + Random.normal.nextDouble();
        }
        return sum;
    }

    /**
     * What is the appropriate range for this function
     * @return -1.28, 1.28 for all parameters
     */
    @Override
    public Range[] getPreferredRanges() {
        Range result[] = new Range[parameters];
        Arrays.fill(result, range);
        return result;
    }
}
