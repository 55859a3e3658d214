package org.valvirel.pso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This neighborhood model allows particles to only be impacted by neighboring particles,
 * arranged in a circle by registration order.
 */
public class CircleNeighborhood implements Neighborhood {
    /** Number of neighbors to include */
    private int neighbors;
    /** Stores an index of particles */
    private ArrayList<Particle> particles = new ArrayList<Particle>();
    /** Stores where in the list a particle is */
    private LinkedHashMap<Particle, Integer> particleNums = new LinkedHashMap<Particle, Integer>();

    /**
     * Create a new CircleNeighborhood using the specified amount of neighbors
     * @param neighbors Number of neighbors to have
     */
    public CircleNeighborhood(int neighbors) {
        this.neighbors = neighbors;
    }

    /**
     * Retrieve a count of how many neighbors exist for each particle
     * @return How many neighbors have been defined
     */
    public int getNeighbors() {
        return neighbors;
    }

    /**
     * Change the number of neighbors for each particle
     * @param neighbors How many neighbors to have
     */
    public void setNeighbors(int neighbors) {
        this.neighbors = neighbors;
    }

    /**
     * Retrieve all of the neighbors this particle has
     * @param p Which particle to retrieve neighbors for
     * @return All of the particles that are being used, or null if the particle is not registered
     */
    @Override
    public Set<Particle> getNeighborhoodOf(Particle p) {
        Integer particleNum = particleNums.get(p);
        int numParticles = particles.size();
        if(particleNum == null) {
            return null;
        }

        int currParticleNum = particleNum - neighbors / 2;
        LinkedHashSet<Particle> result = new LinkedHashSet<Particle>();
        for(int i = 0; i < neighbors; i++) {
            result.add(particles.get((numParticles + currParticleNum++) % numParticles));
        }
        return result;
    }

    /**
     * Register a particle to be used in future getNeighborhood() calls.
     * @param p The particle to register
     */
    @Override
    public void register(Particle p) {
        if(!particleNums.containsKey(p)) {
            int particleNum = particles.size();
            particles.add(p);
            particleNums.put(p, particleNum);
        }
    }

    /**
     * Remove a particle from the list of particles that can be retrieved by a getNeighborhood() call.
     * @param p The particle to remove
     */
    @Override
    public void deregister(Particle p) {
        Integer particleNum = particleNums.get(p);
        if(particleNum == null) {
            return;
        }

        particleNums.remove(p);
        particles.remove(particleNum.intValue());
        for(int i = particleNum; i < particles.size(); i++) {
            particleNums.put(particles.get(i), i);
        }
    }

    /**
     * Clear the neighborhood of all known particles
     */
    @Override
    public void deregisterAll() {
        particles.clear();
        particleNums.clear();
    }
}
