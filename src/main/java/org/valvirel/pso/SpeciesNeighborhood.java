package org.valvirel.pso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * Neighborhoods where each particle is either part of a species, or not.
 * <p>
 * Each {@link Species} acts as a neighborhood for all particles that are part of the species.
 * </p>
 * <p>
 * Particles that are not part of a species are placed in the unspeciated neighborhood until
 * they become part of a species. Species are rebuilt once per tick, and observers are notified
 * after every rebuild.
 * </p>
 */
public class SpeciesNeighborhood extends Observable implements Neighborhood {

	private SpeciesTracker tracker;
	
	private Neighborhood unspeciedNeighborhood;
	
	private Swarm swarm;
	
	private ArrayList<Particle> particles = new ArrayList<Particle>();
	
	private HashSet<Particle> unspeciedParticles = new HashSet<Particle>();
	
	private HashMap<Particle, LinkedHashSet<Particle>> species = new HashMap<Particle, LinkedHashSet<Particle>>();

	private int lastSpeciesBuild = 0;
	
	/**
	 * Creates a new neighborhood.
	 * 
	 * @param classifier
	 *            the delegate classifier
	 * @param swarm
	 *            the swarm the particles are part of
	 * @param unspeciedNeighborhood
	 *            the neighborhood to use for particles that are not part of a species
	 */
	public SpeciesNeighborhood(final SpeciesClassifier classifier, final Swarm swarm,
			final Neighborhood unspeciedNeighborhood) {
		this.tracker = new SpeciesTracker(classifier, swarm);
		this.unspeciedNeighborhood = unspeciedNeighborhood;
		this.swarm = swarm; 
	}
	
	/**
	 * Gets the neighborhood of a particle.
	 * <p>
	 * Particles that are part of a species get their species as neighborhood; all others get their
	 * neighborhood from the unspeciated neighborhood.
	 * </p>
	 */
	public Set<Particle> getNeighborhoodOf(final Particle p) {
		if (this.swarm.getCurrTick() != this.lastSpeciesBuild) {
			this.buildSpecies();
		}
		if (this.species.containsKey(p)) {
			return Collections.unmodifiableSet(this.species.get(p)); 
		}
		return this.unspeciedNeighborhood.getNeighborhoodOf(p);
	}

	/** {@inheritDoc} */
	public void register(final Particle p) {
		this.particles.add(p);
		this.unspeciedNeighborhood.register(p);
		this.unspeciedParticles.add(p);
	}

	/** {@inheritDoc} */
	public void deregister(final Particle p) {
		this.particles.remove(p);
		HashSet<Particle> particleSpecies = this.species.get(p);
		if (particleSpecies == null) {
			this.unspeciedNeighborhood.deregister(p);
			this.unspeciedParticles.remove(p);
		} else {
			particleSpecies.remove(p);
			this.species.remove(p);
		}
	}

	/** {@inheritDoc} */
	public void deregisterAll() {
		this.particles.clear();
		this.species.clear();
		this.unspeciedNeighborhood.deregisterAll();
		this.unspeciedParticles.clear();
	}

	/**
	 * Build the species teams.
	 */
	public void buildSpecies() {
		Map<Particle, Integer> speciesMap = this.tracker.classify(Collections.unmodifiableCollection(this.particles));
		this.species.clear();
		HashMap<Integer, LinkedHashSet<Particle>> reverseSpeciesMap = new HashMap<Integer, LinkedHashSet<Particle>>();
		for (Particle p : this.particles) {
			Integer speciesNum = speciesMap.get(p);
			if (speciesNum == null) {
				// particle does not belong to a species, put it back into the regular neighborhood.
				if (!this.unspeciedParticles.contains(p)) {
					this.unspeciedNeighborhood.register(p);
					this.unspeciedParticles.add(p);
				}
				continue;
			}
			LinkedHashSet<Particle> currSpecies = reverseSpeciesMap.get(speciesNum);
			if (currSpecies == null) {
				currSpecies = new LinkedHashSet<Particle>();
				reverseSpeciesMap.put(speciesNum, currSpecies);
			}
			currSpecies.add(p);
			this.species.put(p, currSpecies);
			if (this.unspeciedParticles.contains(p)) {
				// deregister from unspeciated neighborhood
				this.unspeciedNeighborhood.deregister(p);
				this.unspeciedParticles.remove(p);
			}
		}
		this.lastSpeciesBuild = this.swarm.getCurrTick();
		
		this.setChanged();
		this.notifyObservers();
	}
	
	/**
	 * Gets all particles that are not part of a species.
	 * 
	 * @return all particles that are not part of a species
	 */
	public Set<Particle> getUnspeciedParticles() {
		return Collections.unmodifiableSet(this.unspeciedParticles);
	}
	
	/**
	 * Gets the classifier in use.
	 * 
	 * @return the delegate classifier
	 */
	public SpeciesClassifier getClassifier() {
		return this.tracker.getDelegate();
	}
	
	/**
	 * Gets all active species.
	 * 
	 * @see SpeciesTracker#getAllSpecies()
	 * @return all extant species
	 */
	public List<Species> getAllSpecies() {
		return this.tracker.getAllSpecies();
	}
	
	public SpeciesTracker getTracker() {
		return tracker;
	}
	
}
