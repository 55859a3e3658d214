package org.valvirel.pso;

/**
 * DeJong's Rosenbrock function
 */
public class DeJongF2 implements FitnessFunction {
    /**
     * This function always operates over two dimensions
     *
     * @return 2, always
     */
    @Override
    public int getNumVariables() {
        return 2;
    }

    /**
     * Simulates a single observation event.
     *
     * @param location The point to obtain a fitness value for
     * @return The fitness of this observation
     */
    @Override
    public double getFitness(double[] location) {
        double partA = location[0] * location[0] - location[1];
        double partB = 1 - location[0];
        return -(100*partA*partA + partB*partB);
    }

    /**
     * Suggest a range of values for each given parameter
     *
     * @return The ranges that each of the decision variables falls within
     */
    @Override
    public Range[] getPreferredRanges() {
        Range range = new Range(-2.048, 2.048);
        return new Range[]{range,range};
    }
}
