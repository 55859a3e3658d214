package org.valvirel.pso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the species particle swarm optimization algorithm.
 */
public class SPSO implements SpeciesClassifier {

    /** Maximum distance for a particle to be considered part of the species distribution */
	private double radius;
	/** Whether to separate based on current location, or personal best location */
	private boolean usePBest;
	/** List of particles that are the seed points of species */
	private ArrayList<Particle> speciesSeeds = new ArrayList<Particle>();
	/** The maximum number of particles allowed to follow a peak */
	private int pMax = 10;
	
	/**
	 * @param radius The radius to use to determine equivalence between particles.
	 * Must be equal for all cases that indicate the same actual species. The best
	 * way to determine this is based on the fitness function and swarm to be used.
	 */
	public SPSO(double radius) {
		this(radius, false);
	}

	/**
	 * @param radius The radius to use to determine equivalence between particles.
	 * Must be equal for all cases that indicate the same actual species.
	 * @param usePBest Whether to separate species based on current location, or 
	 * personal best location.
	 */
	public SPSO(double radius, boolean usePBest) {
		this.radius = radius;
		this.usePBest = usePBest;
	}
	
	/**
	 * @return Returns the radius used to separate species.
	 */
	public double getRadius() {
		return radius;
	}

	/**
	 * @return Returns whether to use a particle's personal best or current
	 * location to separate.
	 */
	public boolean isUsePBest() {
		return usePBest;
	}

	/**
	 * @param usePBest Whether to use a particle's personal best or current
	 * location to separate.
	 */
	public void setUsePBest(boolean usePBest) {
		this.usePBest = usePBest;
	}
	
	/**
	 * @param radius The distance to consider when calculating species membership.
	 * Must be equal for all cases that indicate the same actual species.
	 */
	public void setRadius(double radius) {
		this.radius = radius;
	}

	/**
	 * Implements SpeciesClassifier.classify. Separates on personal best or
	 * current location, depending on <code>usePBest</code>. Particles beyond
	 * the limit of a species are reinitialized and left out of the result.
	 * 
	 * @throws NullPointerException If the input collection is <code>null</code>
	 * @return A Map from each classified particle to its species number.
	 */
	@Override
	public Map<Particle, Integer> classify(Collection<Particle> particles) {
		// We need the particles sorted in order of descending fitness
		ArrayList<Particle> sortedParticles = new ArrayList<Particle>(particles);
		Collections.sort(sortedParticles, new FitnessComparator(usePBest));
		Collections.reverse(sortedParticles);
		
		HashMap<Particle, Integer> result = new HashMap<Particle, Integer>();
		
		// Map to access species sizes by number
		HashMap<Integer, Integer> speciesCounts = new HashMap<Integer, Integer>();
		
		// Particles that don't fit in their species
		ArrayList<Particle> particlesToReinit = new ArrayList<Particle>(); 

		// All our species will be rebuilt during this pass.
		speciesSeeds = new ArrayList<Particle>();
				
		// Main loop - go through each particle in order of descending fitness,
		// and throw it into a species (creating if necessary)
		for (Particle p : sortedParticles) {
			boolean foundSpecies = false;
			
			// The location of our particle that we're testing
			double[] pLocation;
			if (usePBest) {
				pLocation = p.getPersonalBestLocation();
			} else {
				pLocation = p.getLocation();
			}
			
			// Search the species set
			for (int speciesNum= 0; speciesNum < speciesSeeds.size() && !foundSpecies; speciesNum++) {
				// Use personal best location if appropriate, instead of current location
				double[] seedLocation;
				if (usePBest) {
					seedLocation = speciesSeeds.get(speciesNum).getPersonalBestLocation();
				} else {
					seedLocation = speciesSeeds.get(speciesNum).getLocation();
				}
				
				// Is this particle sufficiently close to the species?
				if (VectorMath.length(VectorMath.subtract(pLocation, new double[][] {seedLocation})) < radius) {
					// This particle is a member of this species.
					foundSpecies = true;
					
					// Only join if the species still has room
					if (pMax == 0 || speciesCounts.get(speciesNum) < pMax) {
						result.put(p, speciesNum);
						speciesCounts.put(speciesNum, speciesCounts.get(speciesNum) + 1);
					} else {
						particlesToReinit.add(p);
					}
				}
			}
			
			// we weren't found		
			if (!foundSpecies) {
				speciesCounts.put(speciesSeeds.size(), 1);
				result.put(p, speciesSeeds.size());
				
				// Create a new species just for us
				speciesSeeds.add(p);
			}
		}
		
		// Reinitialize any particles that want to be reinitialized
		for (Particle p : particlesToReinit) {
			Swarm swarm = p.getSwarm();
			p.setLocation(swarm.getRandomLocation());
			p.setVelocity(swarm.getRandomVelocity());
			p.setPBestToCurrent();
			p.setStepsUntilActive(1);
		}
		
		return result;
	}
	
	/**
	 * Gets the maximum number of particles allowed to follow any peak
	 */
	public int getPMax() {
		return pMax;
	}

	/**
	 * Sets the maximum number of particles allowed to follow any peak. A value
	 * of 0 is treated as infinite.
	 */
	public void setPMax(int max) {
		pMax = max;
	}
	
	public List<Particle> getSpeciesSeeds() {
		return Collections.unmodifiableList(speciesSeeds);
	}
}
