package org.valvirel.pso;

import java.util.Arrays;

public class DefaultKnapsackRepresentation implements KnapsackRepresentation {
    /**
     * Retrieve what values have been chosen for the particular knapsack.
     *
     * @param location The location to evaluate
     * @param problem  The problem deciding over
     * @return An array holding 1 for each item type that has been chosen, 0 otherwise
     */
    @Override
    public int[] decode(double[] location, KnapsackProblem problem) {
        int result[] = new int[problem.getNumItemTypes()];
        for(double d : location) {
            int value = (int)d;
            if(value < 0 || value >= result.length) {
                continue;
            }
            result[value] = 1;
        }
        return result;
    }

    /**
     * Obtain how many decision variables are necessary to represent the
     * specified problem.
     *
     * @param problem The problem with which to get this information
     * @return The number of decision variables needed to represent the
     *         problem
     */
    @Override
    public int getNumVariables(KnapsackProblem problem) {
        return problem.getMaxItems();
    }

    /**
     * Retrieve what the acceptable range for the decision variables is.
     *
     * @param problem The problem being used
     * @return an array of the range for each decision variable
     */
    @Override
    public Range[] getPreferredRanges(KnapsackProblem problem) {
        Range result[] = new Range[problem.getMaxItems()];
        Arrays.fill(result, new Range(0, problem.getNumItemTypes()));
        return result;
    }
}
