package org.valvirel.pso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wrapper to keep track of species over time.
 * 
 */
public class SpeciesTracker implements SpeciesClassifier {

	private Swarm swarm;

	private SpeciesClassifier classifier;

	private ArrayList<Species> species = new ArrayList<Species>();

	/**
	 * Creates a new instance.
	 * 
	 * @param classifier the delegate classifier
	 * @param swarm the swarm to track particles in
	 */
	public SpeciesTracker(final SpeciesClassifier classifier, final Swarm swarm) {
		if (swarm == null) {
			throw new NullPointerException("Swarm cannot be null");
		}
		this.swarm = swarm;
		if (classifier == null) {
			throw new NullPointerException("Classifier cannot be null");
		}
		this.classifier = classifier;
	}

	/**
	 * Classifies the particles into species for the current tick.
	 * <p>
	 * The species are matched against the species of the previous call, so that a species keeps its
	 * identity over time.
	 * </p>
	 * <p>
	 * The returned set is a modifiable copy.
	 * </p>
	 * 
	 * @param particles
	 *            the particles to classify
	 * @return a mapping of particles to species numbers. Species number <var>0..n</var> are used.
	 * @see #getAllSpecies()
	 */
	public Map<Particle, Integer> classify(final Collection<Particle> particles) {
		this.buildSpecies(particles);
		// build mapping
		HashMap<Particle, Integer> result = new HashMap<Particle, Integer>(particles.size());
		int speciesNum = 0;
		for (Species currSpecies : this.species) {
			Integer value = speciesNum++;
			for (Particle p : currSpecies.getParticles()) {
				result.put(p, value);
			}
		}
		return result;
	}

	/**
	 * Gets all species that are not extinct.
	 * <p>
	 * Extinct species are removed from the tracked species.
	 * </p>
	 * 
	 * @return all extant species
	 */
	public List<Species> getAllSpecies() {
		for (Iterator<Species> iterator = this.species.iterator(); iterator.hasNext();) {
			if (iterator.next().isExtinct()) {
				iterator.remove();
			}
		}
		return Collections.unmodifiableList(this.species);
	}

	private void buildSpecies(final Collection<Particle> particles) {
		Map<Integer, Set<Particle>> classification = Swarm.reverseMap(this.classifier.classify(particles));
		ArrayList<Species> currSpecies = new ArrayList<Species>();
		for (Set<Particle> speciesSet : classification.values()) {
			currSpecies.add(new Species(this.swarm, speciesSet));
		}
		this.trackSpecies(currSpecies);
	}

	// links the current calculation of the species into the history of species
	private void trackSpecies(final List<Species> thisTick) {
		final int thisTickSpecies = thisTick.size();
		int lastTickSpecies = this.species.size();
		double[][] distances = new double[lastTickSpecies][thisTickSpecies];
		ArrayList<Species> result = new ArrayList<Species>(thisTickSpecies);
		boolean[] oldSpeciesUsed = new boolean[lastTickSpecies];
		boolean[] newSpeciesUsed = new boolean[thisTickSpecies];

		if (lastTickSpecies > 0) {
			for (int i = 0; i < lastTickSpecies; i++) {
				if (this.species.get(i).isExtinct()) {
					oldSpeciesUsed[i] = true;
					continue;
				}
				for (int j = 0; j < thisTickSpecies; j++) {
					distances[i][j] = VectorMath.distance(this.species.get(i).getSeed(), thisTick
							.get(j).getSeed());
				}
			}
			int totalDists = lastTickSpecies * thisTickSpecies;
			ArrayList<Integer> refs = new ArrayList<Integer>(totalDists);
			for (int i = 0; i < totalDists; i++) {
				refs.add(i);
			}
			Collections.sort(refs, new Comparator<Integer>() {
				// closest pairs are first
				public int compare(final Integer a, final Integer b) {
					double distA = distances[a / thisTickSpecies][a % thisTickSpecies];
					double distB = distances[b / thisTickSpecies][b % thisTickSpecies];
					if (distA < distB) {
						return -1;
					} else if (distA > distB) {
						return 1;
					} else {
						return 0;
					}
				}
			});
			// greedily pair the closest unused old and new species
			for (int i = 0, j = 0, ref = 0, oldSpeciesNum, newSpeciesNum; i < Math.min(lastTickSpecies,
					thisTickSpecies); i++) {
				do {
					ref = refs.get(j++);
					oldSpeciesNum = ref / thisTickSpecies;
					newSpeciesNum = ref % thisTickSpecies;
				} while (oldSpeciesUsed[oldSpeciesNum] || newSpeciesUsed[newSpeciesNum]);
				Species existing = this.species.get(oldSpeciesNum);
				existing.setParticles(thisTick.get(newSpeciesNum).getParticles());
				result.add(existing);
				oldSpeciesUsed[oldSpeciesNum] = true;
				newSpeciesUsed[newSpeciesNum] = true;
			}
		}
		// species that havn't been used yet are new.
		// species that are not used anymore are lost.
		for (int i = 0; i < newSpeciesUsed.length; i++) {
			if (!newSpeciesUsed[i]) {
				result.add(thisTick.get(i));
			}
		}

		for (int i = 0; i < oldSpeciesUsed.length; i++) {
			if (!oldSpeciesUsed[i]) {
				this.species.get(i).die();
			}
		}

		this.species = result;
	}

	/**
	 * Gets the delegate classifier.
	 * 
	 * @return the delegate classifier.
	 */
	public SpeciesClassifier getDelegate() {
		return this.classifier;
	}
}
