/*
 * Puts every registered particle in one neighborhood: each registered particle's neighborhood is
 * the whole set, itself included, in registration order.
 */
package org.valvirel.pso;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A very simple implementation of a global neighborhood where all particles are
 * connected globally (e.g. a particle will see the entire swarm).
 */
public class GlobalNeighborhood implements Neighborhood {
  /** This should preserve the particles in the order that they are added. */
  LinkedHashSet<Particle> particles;

  public GlobalNeighborhood() {
    particles = new LinkedHashSet<Particle>();
  }

  @Override
  public Set<Particle> getNeighborhoodOf(Particle p) {
    // Returns the live internal set rather than a copy, so changes made through it alter
    // membership. An unregistered particle gets null.
    if (particles.contains(p)) {
      return particles;
    } else {
      return null;
    }
  }

  @Override
  public void register(Particle p) {
    // The set ignores duplicate registrations.
    particles.add(p);
  }

  @Override
  public void deregister(Particle p) {
    particles.remove(p);
  }

  @Override
  public void deregisterAll() {
    particles.clear();
  }
}
