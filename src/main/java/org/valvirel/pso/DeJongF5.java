package org.valvirel.pso;

/**
 * Messy discrete multi-model function
 */
public class DeJongF5 implements FitnessFunction {
    /**
     * This function is only applicable for two dimensional spaces
     * @return 2, always
     */
    @Override
    public int getNumVariables() {
        return 2;
    }

    /**
     * Obtain a fitness value for a spefic point
     *
     * @param location The point to obtain a fitness value for
     * @return The fitness of this point
     */
    @Override
    public double getFitness(double[] location) {
        int foxholes[][] = new int[2][25];
        // Layout the centers of the "area"
        int next1 = -32;
        int next2 = -32;
        for(int j = 0; j < 25; j++) {
            foxholes[0][j] = next1;
            foxholes[1][j] = next2;
            next1 += 16;
            if(next1 > 32) {
                next1 = -32;
                next2 += 16;
            }
        }

        // Constant offset
        double sum = 0.002;
        for(int j = 0; j < 25; j++) {
            double temp1 = (j + 1);
            for(int i = 0; i < 2; i++) {
                double temp2 = (location[i] - foxholes[i][j]);
                temp1 += temp2*temp2*temp2*temp2*temp2*temp2;
            }
            sum += 1.0 / temp1;
        }
        return sum;
    }

    /**
     * What is the range for this function
     *
     * @return The range for both parameters
     */
    @Override
    public Range[] getPreferredRanges() {
        Range range = new Range(-65.536, 65.536);
        return new Range[]{range,range};
    }
}
