/*
 * Orders particles ascending by one fitness component, taken from either the personal best or the
 * current fitness. Because of this order, Collections.max and the last element after sorting give
 * the fittest particle.
 */
package org.valvirel.pso;

import java.util.Comparator;

/**
 * Compares two particles based off their current or best fitness, and
 * (optionally) only for a given fitness component.
 */
public class FitnessComparator implements Comparator<Particle> {
  private boolean usePBestFitness = false;
  private int fitnessNum = 0;

  /**
   * Compares the primary component, index 0.
   */
  public FitnessComparator(boolean usePBestFitness) {
    this(usePBestFitness, 0);
  }
  
  public FitnessComparator(boolean usePBestFitness, int fitnessNum) {
    super();
    this.usePBestFitness = usePBestFitness;
    this.fitnessNum = fitnessNum;
  }    
  
  @Override
  public int compare(Particle o1, Particle o2) {
    double[] fitness1;
    double[] fitness2;
        
    if (usePBestFitness) {
      fitness1 = o1.getPersonalBestFitness();     
      fitness2 = o2.getPersonalBestFitness();
    } else {
      fitness1 = o1.getFitness();
      fitness2 = o2.getFitness();
    }
    
    // Higher fitness compares greater, and equal values or a NaN on either side give 0. Both
    // arrays must be longer than fitnessNum.
    if (fitness1[fitnessNum] > fitness2[fitnessNum]) {
      return 1;
    } else if (fitness1[fitnessNum] < fitness2[fitnessNum]) {
      return -1;
    } else {
      return 0;
    }
  }
  
  /**
   * Indicates if this comparator is using the personal best fitness of the
   * particles.
   * 
   * @return True if the personal best fitness will be used, false if the
   *  current fitness will be used instead.
   */
  public boolean isUsingPBestFitness() {
    return usePBestFitness;
  }
  
  /**
   * Indicates which fitness component will be compared by this comparator.
   * 
   * @return The index of the fitness component, where 0 is the primary
   *  (most important) component.
   */
  public int getFitnessNum() {
    return fitnessNum;
  }

}
