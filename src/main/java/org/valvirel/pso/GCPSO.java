/*
 * Extends constriction PSO so that the particle holding the best personal best in its neighborhood
 * takes a different move. That move is its dampened velocity, plus a pull toward its personal
 * best, plus a uniform random vector whose half-width p is tuned per particle. The PInfo records
 * in pValues are added on register and removed on deregister. Every other particle uses the
 * inherited constriction velocity.
 */
package org.valvirel.pso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import uchicago.src.sim.util.Random;

/**
 * A variant of PSO that takes into account that the best particle of a
 * neighborhood does not need to compromise to reach the best locations.
 * Instead, it uses a random search around its personal best for each
 * dimension, with a search radius adapted from its recent successes and
 * failures.
 */
public class GCPSO extends ConstrictionPSO {
  /** We need to keep track of the p value for the previous iterations. */
  private HashMap<Particle, PInfo> pValues = new HashMap<Particle, PInfo>();

  public GCPSO(Swarm swarm, Neighborhood neighborhood) {
    super(swarm, neighborhood);
  }

  /**
   * Calculates the next velocity for this particle. The best particle of its
   * neighborhood moves towards its personal best with a random perturbation;
   * all others use the constriction model.
   * 
   * @return The new velocity for the particle.
   */
  @Override
  public double[] getNextVelocity(Particle particle) {
    ArrayList<Particle> neighbors = new ArrayList<Particle>();
    neighbors.addAll(this.getNeighborhood().getNeighborhoodOf(particle));
    // Ascending by personal best, so the last entry is the neighborhood best. On a tie, the sort
    // keeps encounter order.
    Collections.sort(neighbors, new FitnessComparator(true));

    /* If this particle is the neighborhood best */
    if (neighbors.get(neighbors.size() - 1) == particle) {
      PInfo pInfo = pValues.get(particle);
      // check runs only on steps where the particle is its neighborhood best, so its success and
      // failure streaks count those steps alone.
      pInfo.check();

      double[] dampenedVel = VectorMath.multiply(getConstriction(), particle
          .getVelocity());

      double[] velocity = VectorMath.subtract(particle
          .getPersonalBestLocation(), new double[][] { particle.getLocation() });

      // Each component is uniform in [-p, p).
      double[] random = getRandomVector(pInfo.getP());

      return VectorMath.add(dampenedVel, velocity, random);
    } else {
      return super.getNextVelocity(particle);
    }
  }

  @Override
  public void deregister(Particle particle) {
    pValues.remove(particle);
    super.deregister(particle);
  }

  @Override
  public void register(Particle particle) {
    // The record is created before the superclass registration. It captures the current personal
    // best, or negative infinity if there is none, so the first check with a finite personal best
    // counts as a success.
    pValues.put(particle, new PInfo(particle));
    super.register(particle);
  }

  /**
   * Returns a random vector in N-dimensional space, where N is the number of
   * variables in the fitness function.
   * 
   * @param max The maximum absolute value of each component of the new vector.
   * @return The new double vector representing a location in N-dimensions.
   */
  protected double[] getRandomVector(double max) {
    double[] result = new double[swarm.getNumVariables()];
    for (int i = 0; i < result.length; i++) {
      // For example, with max 0.5, a nextDouble of 0.25 gives 0.25 - 0.5 = -0.25.
      result[i] = Random.uniform.nextDouble() * max * 2 - max;
    }
    return result;
  }

  protected static class PInfo {
    /**
     * Static and not final, so one pair of thresholds is shared by every PInfo.
     */
    public static int FC = 5;
    public static int SC = 15;

    private double p = 1.0;
    private int successes = 0;
    private int failures = 0;
    private Particle particle;
    private double lastPBest;

    public PInfo(Particle particle) {
      this.particle = particle;
      if (particle.getPersonalBestFitness() != null) {
        lastPBest = particle.getPersonalBestFitness()[0];
      } else {
        lastPBest = Double.NEGATIVE_INFINITY;
      }
    }

    /**
     * Checks to see if the new personal best is better than the old value
     */
    public void check() {
      double pBest = particle.getPersonalBestFitness()[0];

      // Only a strict improvement counts as success; an unchanged personal best is a failure. Each
      // outcome resets the opposite streak, so only uninterrupted streaks change p.
      if (pBest > lastPBest) {
        success();
      } else {
        failure();
      }

      lastPBest = pBest;
    }

    private void success() {
      ++successes;
      failures = 0;
      // The streak must exceed SC, so with SC 15, p doubles on the 16th consecutive success (1.0
      // becomes 2.0) and the count restarts.
      if (successes > SC) {
        successes = 0;
        p *= 2.0;
      }
    }

    private void failure() {
      ++failures;
      successes = 0;
      // With FC 5, p halves on the 6th consecutive failure (1.0 becomes 0.5) and the count
      // restarts.
      if (failures > FC) {
        failures = 0;
        p /= 2.0;
      }
    }

    public double getP() {
      return p;
    }
  }
}
