/*
 * Computes particle velocities for single-objective constriction PSO and tracks the swarm's global
 * best. The constructor registers it as a swarm listener. initialized checks the objective count
 * and allocates gBestLocation. Each step then copies in the location of the registered particle
 * with the highest current fitness when that fitness beats the record. getNextVelocity pulls a
 * particle toward its personal best and its neighbourhood's best, scales by the constriction
 * factor and clamps each component.
 */
package org.valvirel.pso;

import java.util.HashMap;
import java.util.LinkedHashSet;

import uchicago.src.sim.util.Random;

/**
 * Implements constriction-based PSO with straight velocity clamping.
 * 
 * 
 */
public class OldConstrictionPSO implements MovementModel, SwarmListener {

  /**
   * Pairs an attractor with its weight.
   */
  private static class Attractor {
    public ParticleAttractor attractor;
    public double weight;
  }
  
  
  
  
  protected Swarm swarm;
  protected double gBestFitness = Double.NEGATIVE_INFINITY;
  protected double[] gBestLocation = null;
  /**
   * Their sum must stay at least 4; the defaults sum to 4.1.
   */
  protected double phi1 = 2.05, phi2 = 2.05;
  protected double alpha = 0.1;
  protected double kappa = 1;
  /**
   * Recomputed only by setPhi, so a change to kappa takes effect at the next setPhi call.
   */
  protected double constriction;
  protected Range[] decisionRange = null;
  protected HashMap<Particle, double[]> velocityDeltas = new HashMap<Particle, double[]>();
  protected Neighborhood neighborhood;
  /**
   * Insertion order is kept and step scans in that order, so on tied fitness the earliest
   * registered particle wins.
   */
  protected LinkedHashSet<Particle> particles = new LinkedHashSet<Particle>();
  
  public OldConstrictionPSO(Swarm swarm) {
    this(swarm, null);
  }
  
  /**
   * Neighborhood for this swarm.
   */
  public OldConstrictionPSO(Swarm swarm, Neighborhood neighborhood) {
    this(swarm, 2.05, 2.05, neighborhood);
  }
  
  /**
   * Global neighborhood, non-default phi.
   */
  public OldConstrictionPSO(Swarm swarm, double phi1, double phi2) {
    this(swarm, phi1, phi2, null);
  }
  
  /**
   * Custom neighborhood that uses non-default phis. A <code>null</code>
   * neighborhood means the global neighborhood.
   */
  public OldConstrictionPSO(Swarm swarm, double phi1, double phi2, 
      Neighborhood neighborhood) {
    this.swarm = swarm;
    swarm.addSwarmListener(this);
    setPhi(phi1, phi2);
    if(neighborhood == null) {
      neighborhood = new GlobalNeighborhood();
    }
    this.neighborhood = neighborhood;
  }
  
  public Neighborhood getNeighborhood() {
    return neighborhood;
  }
  
  public double[] getNextVelocity(Particle particle) {    
    // Fetched once, on the first call, then reused for every later call.
    if(decisionRange == null) {
      decisionRange = swarm.getVariableRange();
    }
    
    double[] nBestLocation =
      calculateNBestLoc(particle);
    double[] pBestLocation = particle.getPersonalBestLocation();
    
    double[] currentLocation = particle.getLocation();
    double[] velocity = particle.getVelocity();
        
    double multiplier1;
    double multiplier2;
    // Redraws while both weights are zero, so at least one attraction term always has a nonzero
    // weight.
    do {
      multiplier1 = phi1 * Random.uniform.nextDouble();
      multiplier2 = phi2 * Random.uniform.nextDouble();
    } while(multiplier1 == 0 && multiplier2 == 0);
    
    //Constrict first, then clamp.
    velocity = 
      VectorMath.multiply(constriction, 
      VectorMath.add(velocity, 
      VectorMath.multiply(multiplier1, 
          VectorMath.subtract(pBestLocation , new double[][] {currentLocation})),
      VectorMath.multiply(multiplier2, 
          VectorMath.subtract(nBestLocation, new double[][] {currentLocation}))
    ));
    
    //Clamp each component to the size of its decision range.
    for(int i = 0; i < velocity.length; i++) {
      // Example: with a range size of 10, a component of 15 becomes 10 and one of -12 becomes -10.
      velocity[i] = Math.max(-decisionRange[i].getSize(), Math.min(velocity[i], decisionRange[i].getSize()));
    }
    
    return velocity;
  }
  
  protected double[] calculateNBestLoc(Particle p) {
	    Particle bestParticle = null;
	    
	    for(Particle particle : neighborhood.getNeighborhoodOf(p)) {
	      // Only the first personal-best fitness is compared, and the strict comparison keeps the
	      // first neighbour seen on ties.
	      if(bestParticle == null || particle.getPersonalBestFitness()[0] > bestParticle.getPersonalBestFitness()[0]) {
	        bestParticle = particle;
	      }
	    }
	    
		return bestParticle.getPersonalBestLocation();
	}

  
  public void step(SwarmEvent e) {
    Particle bestParticle = null;
    //Single objective only, so the particle with the best current fitness gives the gbest
    for(Particle particle : particles) {
      if(bestParticle == null || particle.getFitness()[0] > bestParticle.getFitness()[0]) {
        bestParticle = particle;
      }
    }
    
    // gBestLocation exists only after initialized has run; copying the values keeps the record
    // unaffected by later moves of that particle.
    if(bestParticle.getFitness()[0] > gBestFitness) {
      gBestFitness = bestParticle.getFitness()[0];
      
      System.arraycopy(bestParticle.getLocation(), 0, gBestLocation, 0, gBestLocation.length);
    }

  }

  public void initialized(SwarmEvent e) {
	  if (swarm.getNumObjectives() != 1) {
		  throw new RuntimeException("This movement model only supports single objective optimisation");
	  }
	  gBestLocation = new double[swarm.getNumVariables()];
  }
  
 
  /**
   * Register a particle with this movement model.
   * 
   * <p><b>Note:</b> This should only be called by the particle's constructor.
   * 
   * @param particle
   */
  public void register(Particle particle) {
	  // The local set feeds step's global-best search, while the neighbourhood feeds
	  // calculateNBestLoc.
	  particles.add(particle);
	  neighborhood.register(particle);
  }
 
  
  /**
   * Deregister a particle with this movement model.
   * 
   * @param particle
   */
  public void deregister(Particle particle) {
	  particles.remove(particle);
	  neighborhood.deregister(particle);
  }
  
  public double getBestFitness() {
    return gBestFitness;
  }
  
  public double[] getBestLocation() {
    return gBestLocation;
  }
  
  public void setPhi(double phi1, double phi2) {
    // Below a sum of 4, phi*phi - 4*phi is negative and the square root in calculateConstriction
    // would give NaN.
    if(phi1 + phi2 < 4) {
      throw new IllegalArgumentException("phi1 + phi2 must be >= 4");
    }
    this.phi1 = phi1;
    this.phi2 = phi2;
    
    constriction = calculateConstriction();
  }

  /**
   * With the defaults, phi = 4.1, phi*phi - 4*phi = 0.41 with a root of about 0.6403, |2 - 4.1 -
   * 0.6403| = 2.7403, so the constriction is 2 / 2.7403, about 0.7298.
   */
  protected double calculateConstriction() {
    double phi = phi1 + phi2;
    return ((2 * kappa)
        / Math.abs(2 - phi - Math.sqrt(phi * phi - (4 * phi))));
  }
  
}
