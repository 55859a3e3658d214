package org.valvirel.pso;

import java.util.Arrays;

/**
 * Implementation ofthe spherical DeJong function
 */
public class DeJongF1 implements FitnessFunction {
    /** How many parameters to operate over */
    private int parameters;
    /** The default suggested range */
    private static final Range range = new Range(-5.12, 5.12);

    /**
     * Create a DeJongF1 function.
     * @param parameters How many decision variables there are
     */
    public DeJongF1(int parameters) {
        this.parameters = parameters;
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

        for(int i = 0; i < parameters; i++) {
            sum -= location[i] * location[i];
        }
        return sum;
    }

    /**
     * What is the number of decision variables for this function
     *
     * @return The number of variables in the decision problem
     */
    @Override
    public int getNumVariables() {
        return parameters;
    }

    /**
     * Suggest a range of values for each given parameter
     *
     * @return The ranges that each of the decision variables falls within
     */
    @Override
    public Range[] getPreferredRanges() {
        Range result[] = new Range[parameters];
        Arrays.fill(result, range);
        return result;
    }
}
