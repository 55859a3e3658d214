package org.valvirel.pso;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A neighborhood where all particles are connected to a central particle.
 * <p>
 * This neighborhood allows you to choose the particle that acts as the central particle and inform all other
 * members of the neighborhood.
 * </p>
 * 
 */
public class StarNeighborhood implements Neighborhood {

	private LinkedHashSet<Particle> particles = new LinkedHashSet<Particle>();

	private Particle focal = null;

	/**
	 * {@inheritDoc}
	 * <p>
	 * If there are no particles in this neighborhood, or you query a particle that is not in this neighborhood,
	 * <code>null</code> will be returned.
	 * </p>
	 * <p>
	 * Otherwise, the returned set will be
	 * <ul>
	 * <li>the focal particle and <var>p</var>, if <var>p</var> is not the focal particle</li>
	 * <li>the entire neighborhood otherwise</li>
	 * </ul>
	 * All sets are ordered, meaning that iterating over the particle in the set will always be in the
	 * registration order.
	 * </p>
	 */
	public Set<Particle> getNeighborhoodOf(final Particle p) {
		if (!this.particles.contains(p)) {
			return null;
		}
		LinkedHashSet<Particle> result = new LinkedHashSet<Particle>();
		if (p != this.focal) {
			result.add(p);
			result.add(this.focal);
		} else {
			result.addAll(this.particles);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This particle will become the focal particle if and only if the neighborhood is currently empty.
	 * </p>
	 */
	public void register(final Particle p) {
		if (this.particles.isEmpty()) {
			this.focal = p;
		}
		this.particles.add(p);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * If this particle is the focal particle, a new focal particle is chosen if this neighborhood is not
	 * empty.
	 * </p>
	 */
	public void deregister(final Particle p) {
		this.particles.remove(p);
		if (this.particles.isEmpty()) {
			this.focal = null;
		} else if (this.focal == p) {
			Iterator<Particle> iterator = this.particles.iterator();
			if (iterator.hasNext()) {
				this.focal = iterator.next();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Unsets the focal particle.
	 * </p>
	 */
	public void deregisterAll() {
		this.particles.clear();
		this.focal = null;
	}

	/**
	 * Gets the central particle in this neighborhood.
	 * 
	 * @return the central particle in this neighborhood
	 */
	public Particle getFocalParticle() {
		return this.focal;
	}

	/**
	 * Sets the central particle in this neighborhood.
	 * 
	 * @param p
	 *            the new neighborhood focal particle - nothing will happen if this neighborhood does not contain the particle
	 */
	public void setFocalParticle(final Particle p) {
		if (this.particles.contains(p)) {
			this.focal = p;
		}
	}

}
