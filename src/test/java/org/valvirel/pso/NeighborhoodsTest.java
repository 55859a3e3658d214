package org.valvirel.pso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class NeighborhoodsTest {

	private List<Particle> particles;

	/** Five particles p0..p4, registered with no neighbourhood under test. */
	private void makeParticles() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(1));
		MovementModel model = new SwarmFixtures.StillModel();
		particles = SwarmFixtures.addAll(swarm, model, new double[] { 0 }, new double[] { 1 },
				new double[] { 2 }, new double[] { 3 }, new double[] { 4 });
	}

	private Set<Particle> particles(int... indices) {
		Set<Particle> result = new HashSet<Particle>();
		for (int index : indices) {
			result.add(particles.get(index));
		}
		return result;
	}

	@Test
	public void neighbourhoodsOfFiveParticlesAndAfterTheFirstLeaves() {
		Object[][] table = {
			// neighbourhood; neighbourhoods of p0..p4; of p1..p4 once p0 is deregistered
			{ new GlobalNeighborhood(),
				new int[][] { { 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 },
					{ 0, 1, 2, 3, 4 } },
				new int[][] { { 1, 2, 3, 4 }, { 1, 2, 3, 4 }, { 1, 2, 3, 4 }, { 1, 2, 3, 4 } } },
			// the first registered is the focal particle; when it leaves, the next one is
			{ new StarNeighborhood(),
				new int[][] { { 0, 1, 2, 3, 4 }, { 1, 0 }, { 2, 0 }, { 3, 0 }, { 4, 0 } },
				new int[][] { { 1, 2, 3, 4 }, { 2, 1 }, { 3, 1 }, { 4, 1 } } },
			// three in a ring by registration order, wrapping around
			{ new CircleNeighborhood(3),
				new int[][] { { 4, 0, 1 }, { 0, 1, 2 }, { 1, 2, 3 }, { 2, 3, 4 }, { 3, 4, 0 } },
				new int[][] { { 4, 1, 2 }, { 1, 2, 3 }, { 2, 3, 4 }, { 3, 4, 1 } } },
			// rows of a 3 x 3 grid: p0 p1 p2 / p3 p4; wrapping skips the empty cells.
			// Without p0, a 2 x 2 grid: p1 p2 / p3 p4
			{ new VonNeumannNeighborhood(),
				new int[][] { { 0, 1, 2, 3 }, { 1, 0, 2, 4 }, { 2, 1, 0 }, { 3, 4, 0 }, { 4, 3, 1 } },
				new int[][] { { 1, 2, 3 }, { 2, 1, 4 }, { 3, 4, 1 }, { 4, 3, 2 } } },
		};
		for (Object[] row : table) {
			makeParticles();
			Neighborhood neighborhood = (Neighborhood) row[0];
			String name = neighborhood.getClass().getSimpleName();
			for (Particle p : particles) {
				neighborhood.register(p);
			}
			int[][] before = (int[][]) row[1];
			for (int i = 0; i < before.length; i++) {
				assertEquals(name + " p" + i, particles(before[i]),
						new HashSet<Particle>(neighborhood.getNeighborhoodOf(particles.get(i))));
			}

			neighborhood.deregister(particles.get(0));
			assertNull(name, neighborhood.getNeighborhoodOf(particles.get(0)));
			int[][] after = (int[][]) row[2];
			for (int i = 0; i < after.length; i++) {
				assertEquals(name + " p" + (i + 1) + " without p0", particles(after[i]),
						new HashSet<Particle>(neighborhood.getNeighborhoodOf(particles.get(i + 1))));
			}

			neighborhood.deregisterAll();
			assertNull(name, neighborhood.getNeighborhoodOf(particles.get(1)));
		}
	}

	@Test
	public void attractorsPullTowardPersonalBests() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(2));
		GlobalNeighborhood neighborhood = new GlobalNeighborhood();
		MovementModel model = new SwarmFixtures.StillModel(neighborhood);
		Particle leader = SwarmFixtures.add(swarm, model, 0, 0);
		Particle follower = SwarmFixtures.add(swarm, model, 1, 0);
		// the leader wanders off to a worse point: its personal best stays at the optimum
		leader.setLocation(new double[] { 2, 2 });

		assertArrayEquals(new double[] { 0, 0 },
				new PBestAttractor().getAttractorPoint(leader, swarm.getParticles()), 0);
		NeighborhoodBestAttractor attractor = new NeighborhoodBestAttractor(neighborhood);
		assertArrayEquals(new double[] { 0, 0 }, attractor.getAttractorPoint(follower, swarm.getParticles()), 0);
		NeighborhoodBestAttractor.COMPATIBILITY_MODE = true;
		try {
			assertArrayEquals(new double[] { 2, 2 }, attractor.getAttractorPoint(follower, swarm.getParticles()), 0);
		} finally {
			NeighborhoodBestAttractor.COMPATIBILITY_MODE = false;
		}
	}
}
