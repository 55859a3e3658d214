package org.valvirel.pso;

/**
 * A set of fitness function information that is used by the viewer.
 */
public interface FitnessFunction {
  /**
   * Returns the number of continuous variables that will be passed to
   * getFitness.
   *
   * @return The number of variables.
   */
  public int getNumVariables();

  /**
   * Returns the fitness for the specified array of real-valued variables. This
   * MUST be bounded, that is the fitness must be a real number that is less
   * than POSITIVE_INFINITY and greater than NEGATIVE_INFINITY (though it may
   * have a value that makes it very bad).
   *
   * @param variables The location in N-dimensional space.
   * @return The new fitness.
   */
  public double getFitness(double[] variables);

  /**
   * Gets an optimal initial ranges for the parameters. This should be based off
   * the functions that you think best represent this fitness function, or just
   * your first good guess.
   *
   * @return The preferred initial ranges for each variable where variable 0 is
   *         the range of values of x, 1 for y, and so on.
   */
  public Range[] getPreferredRanges();

}
