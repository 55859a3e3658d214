/*
 * SPSO variant that resets its species radius on every classification to the particles' average
 * nearest-neighbour distance.
 */
package org.valvirel.pso;

import java.util.Collection;
import java.util.Map;

/**
 * SPSO that sets the radius of seed points from the average closest distance between particles
 * 
 */
public class VaryingRadiusSeedClassifier extends SPSO {

    public VaryingRadiusSeedClassifier() {
	// The starting radius of 0 is always replaced before classification runs.
	super(0);
    }

    /**
     * Determine which cluster/species that each particle belongs to
     * @param particles The list of particles to classify
     *  @return A mapping from particle to cluster ID
     */
    @Override
    public Map<Particle, Integer> classify(Collection<Particle> particles) {
	double avgDist = ANPSO.calculateAvgClosestDistance(particles);
	// The radius must be set before super.classify runs, because classification uses it.
	setRadius(avgDist);
	return super.classify(particles);
    }
}
