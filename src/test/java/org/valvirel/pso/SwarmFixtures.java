package org.valvirel.pso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import uchicago.src.sim.util.Random;

/**
 * Hand-built swarms for the tests: particles placed at known points, and a movement model that
 * leaves them where they are.
 */
final class SwarmFixtures {

	private SwarmFixtures() {
	}

	/** A swarm of the given fitness functions; the library's random draws are made ready first. */
	static Swarm swarm(FitnessFunction... functions) {
		if (Random.uniform == null) {
			Random.createUniform();
		}
		Swarm swarm = new Swarm();
		for (FitnessFunction function : functions) {
			swarm.addFitnessFunction(function);
		}
		return swarm;
	}

	/** A particle at rest at the given point, added to the swarm. */
	static Particle add(Swarm swarm, MovementModel model, double... location) {
		Particle particle = new Particle(location, new double[location.length], swarm, model);
		swarm.addParticle(particle);
		return particle;
	}

	/** Particles at rest at the given points, in that order. */
	static List<Particle> addAll(Swarm swarm, MovementModel model, double[]... locations) {
		List<Particle> result = new ArrayList<Particle>();
		for (double[] location : locations) {
			result.add(add(swarm, model, location));
		}
		return result;
	}

	/** The particles of the collection that lie within the distance of the point. */
	static int countNear(Collection<Particle> particles, double[] point, double distance) {
		int count = 0;
		for (Particle p : particles) {
			if (VectorMath.distance(p.getLocation(), point) <= distance) {
				count++;
			}
		}
		return count;
	}

	/** A movement model whose particles never move; they join the given neighbourhood. */
	static class StillModel implements MovementModel {
		private final Neighborhood neighborhood;

		StillModel() {
			this(new GlobalNeighborhood());
		}

		StillModel(Neighborhood neighborhood) {
			this.neighborhood = neighborhood;
		}

		public void register(Particle particle) {
			neighborhood.register(particle);
		}

		public void deregister(Particle particle) {
			neighborhood.deregister(particle);
		}

		public double[] getNextVelocity(Particle particle) {
			return new double[particle.getLocation().length];
		}

		public Neighborhood getNeighborhood() {
			return neighborhood;
		}
	}
}
