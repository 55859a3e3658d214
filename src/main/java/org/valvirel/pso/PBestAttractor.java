package org.valvirel.pso;

import java.util.Collection;

/**
 * Attracts a particle towards its own personal best location.
 * 
 * 
 */
public class PBestAttractor implements ParticleAttractor {

	/* (non-Javadoc)
	 * @see org.valvirel.pso.ParticleAttractor#getAttractorPoint(org.valvirel.pso.Particle, java.util.Collection)
	 */
	public double[] getAttractorPoint(Particle p,
			Collection<Particle> allParticles) {
		return p.getPersonalBestLocation();
	}

}
