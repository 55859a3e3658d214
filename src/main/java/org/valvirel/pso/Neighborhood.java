package org.valvirel.pso;

import java.util.Set;

public interface Neighborhood {

	/**
	 * Get the other particles in this particle's neighborhood.
	 * 
	 * @param p particle whose neighborhood will be retrieved
	 * @return the neighborhood
	 */
	public abstract Set<Particle> getNeighborhoodOf(Particle p);

	/**
	 * Register a particle with this neighborhood.
	 *
	 */
	public abstract void register(Particle p);

	/**
	 * Deregister a particle with this neighborhood.
	 *
	 */
	public abstract void deregister(Particle p);

	public abstract void deregisterAll();

}
