package org.valvirel.pso;

import java.util.Collection;
import java.util.Map;

/**
 * Classifies particles based on their location. This can be used for implementing 
 * Speciation-based PSO (SPSO) and other particle speciation heuristics.
 * <p>
 * You can use the {@link SpeciesTracker} to record old species.
 * </p>
 */
public interface SpeciesClassifier {

	/**
	 * Classifies the particles into species for the current tick.
	 * 
	 * @param particles
	 *            the particles to classify
	 * @return a mapping of particles to species numbers
	 */
	Map<Particle, Integer> classify(Collection<Particle> particles);

}
