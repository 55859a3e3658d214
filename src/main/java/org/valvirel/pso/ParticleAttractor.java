package org.valvirel.pso;

import java.util.Collection;

/**
 * Interface for something that a particle will be attracted to.
 * 
 *
 */
public interface ParticleAttractor {

	/**
	 * Return a point in the search space that a particle will be attracted towards.
	 * 
	 * <p>The <code>allParticles</code> argument is required in cases where the
	 * point the particle will be attracted to depends on the current state of
	 * the particle. Implementations are not required to use this argument.
	 * 
	 * @param particle The particle
	 * @param allParticles All particles in the swarm.
	 * @return The location in the search space that the particle will be attracted
	 * towards.
	 */
	public abstract double[] getAttractorPoint(Particle particle, Collection<Particle> allParticles);
}
