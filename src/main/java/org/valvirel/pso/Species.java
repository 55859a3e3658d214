package org.valvirel.pso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A species represents a group of particles that are clustered around a particular optimum.
 */
public class Species {

	private Swarm swarm;

	private int born;

	private int lastMovement;

	private ArrayList<Particle> particles = new ArrayList<Particle>();

	private double[] seed;

	private Particle seedP;

	private boolean extinct = false;

	/**
	 * Creates a new instance.
	 * 
	 * @param swarm
	 *            the swarm of the species
	 * @param particles
	 *            the initial particles in the species
	 */
	public Species(final Swarm swarm, final Collection<Particle> particles) {
		this.swarm = swarm;
		this.born = swarm.getCurrTick();
		this.lastMovement = swarm.getCurrTick();
		this.seed = new double[swarm.getNumVariables()];
		this.setParticles(particles);
	}

	/**
	 * Sets the particles in the species.
	 * 
	 * @param particles
	 *            the new particles
	 */
	public void setParticles(final Collection<Particle> particles) {
		if (this.isExtinct()) {
			throw new IllegalStateException("Species is extinct");
		}
		this.particles.clear();
		this.particles.addAll(particles);
		this.updateSeedPos();
	}

	/**
	 * Gets the seed particle.
	 * 
	 * @return the species seed
	 */
	public Particle getSeedP() {
		if (this.isExtinct()) {
			throw new IllegalStateException("Species is extinct");
		}
		return this.seedP;
	}

	/**
	 * Gets the tick at which this species was created.
	 * 
	 * @see #getLastMovement()
	 * @return the tick at which this species was created
	 */
	public int getBorn() {
		return this.born;
	}

	/**
	 * Gets the last tick at which the species' seed changed.
	 * 
	 * @see #getBorn()
	 * @return the last tick at which the seed changed
	 */
	public int getLastMovement() {
		return this.lastMovement;
	}

	/**
	 * Gets the current seed location.
	 * 
	 * @return a copy of the current seed location
	 */
	public double[] getSeed() {
		if (this.isExtinct()) {
			throw new IllegalStateException("Species is extinct");
		}
		double[] result = new double[this.seed.length];
		System.arraycopy(this.seed, 0, result, 0, this.seed.length);
		return result;
	}

	/**
	 * Gets all particles in this species.
	 * 
	 * @return all of the particles in this species
	 */
	public Collection<Particle> getParticles() {
		if (this.isExtinct()) {
			throw new IllegalStateException("Species is extinct");
		}
		return Collections.unmodifiableCollection(this.particles);
	}

	/**
	 * Determines if this species is extinct.
	 * <p>
	 * If this method returns <code>true</code>, calling most other methods will cause an IllegalStateException.
	 * </p>
	 * 
	 * @return <code>true</code> if the species is extinct; <code>false</code> if not
	 * @see Species#die()
	 */
	public boolean isExtinct() {
		return this.extinct;
	}

	/**
	 * Convenience method to get the personal best fitness of the seed particle.
	 * 
	 * @return the personal best fitness of the seed
	 * @see Particle#getPersonalBestFitness()
	 */
	public double[] getSeedFitness() {
		return this.seedP.getPersonalBestFitness();
	}

	/**
	 * Updates the current seed position based on the seed particle's personal best.
	 */
	public void updateSeedPos() {
		if (this.isExtinct()) {
			throw new IllegalStateException("Species is extinct");
		}
		this.seedP = Collections.max(this.particles, new FitnessComparator(true));
		boolean moved = false;
		double[] pBest = this.seedP.getPersonalBestLocation();
		for (int i = 0; i < this.seed.length; i++) {
			if (pBest[i] != this.seed[i]) {
				moved = true;
				break;
			}
		}
		if (moved) {
			this.lastMovement = this.swarm.getCurrTick();
			
			System.arraycopy(this.seedP.getPersonalBestLocation(), 0, this.seed, 0, this.seed.length);
		}
	}

	/**
	 * Kills this species. All particle sets will be cleared, and the species cannot be reused.
	 */
	void die() {
		this.extinct = true;
		this.particles.clear();
		this.seedP = null;
		this.seed = null;
	}

}
