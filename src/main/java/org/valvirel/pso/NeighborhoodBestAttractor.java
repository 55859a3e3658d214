package org.valvirel.pso;

import java.util.Collection;

/**
 * Attracts a particle towards the best particle in its neighborhood.
 * 
 *
 */
public class NeighborhoodBestAttractor implements ParticleAttractor {

	private Neighborhood neighborhood;
	/**
	 * Whether to use the best neighbor's current location instead of its
	 * personal best location.
	 */	
	public static boolean COMPATIBILITY_MODE = false;
    
	/**
	 * Set the neighborhood topology to derive the NBest position from 
	 *
	 * @param neighborhood
	 */
	public NeighborhoodBestAttractor(Neighborhood neighborhood) {
		this.neighborhood = neighborhood;
	}
	
	
	/* (non-Javadoc)
	 * @see org.valvirel.pso.ParticleAttractor#getAttractorPoint(org.valvirel.pso.Particle, java.util.Collection)
	 */
	public double[] getAttractorPoint(Particle p, Collection<Particle> allParticles) {
		Particle bestParticle = null;
	    
	    for(Particle particle : neighborhood.getNeighborhoodOf(p)) {
	      if(bestParticle == null || particle.getPersonalBestFitness()[0] > bestParticle.getPersonalBestFitness()[0]) {
	        bestParticle = particle;
	      }
	    }
	    
		if(COMPATIBILITY_MODE) return bestParticle.getLocation();

		return bestParticle.getPersonalBestLocation();
	}

}
