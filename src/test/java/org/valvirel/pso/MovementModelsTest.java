package org.valvirel.pso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MovementModelsTest {

	private static final double CONSTRICTION = 0.7298;

	@Test
	public void constrictionScalesTheVelocityAndClampsItToTheRangeSize() {
		assertEquals(CONSTRICTION, ConstrictionPSO.calculateConstriction(4.1), 1e-4);

		String[] models = { "ConstrictionPSO", "OldConstrictionPSO", "GravityPSO" };
		for (String name : models) {
			// A lone particle at its personal best is its own neighbourhood best, so the random
			// pulls vanish and only the constricted velocity is left
			Swarm swarm = SwarmFixtures.swarm(new DeJongF1(2));
			MovementModel model = name.equals("ConstrictionPSO") ? new ConstrictionPSO(swarm)
					: name.equals("OldConstrictionPSO") ? new OldConstrictionPSO(swarm) : new GravityPSO(swarm);
			Particle particle = SwarmFixtures.add(swarm, model, 1, -1);
			// 0.7298 * 20 is past the range's size, 10.24, on either side
			for (double speed : new double[] { 20, -20 }) {
				particle.setVelocity(new double[] { 1, speed });
				if (model instanceof GravityPSO) {
					// GravityPSO works out the velocities at the swarm's step
					((GravityPSO) model).step(null);
				}
				double[] velocity = model.getNextVelocity(particle);
				assertEquals(name, CONSTRICTION, velocity[0], 1e-4);
				assertEquals(name, Math.signum(speed) * 10.24, velocity[1], 1e-9);
			}
		}

		try {
			new OldConstrictionPSO(SwarmFixtures.swarm(new DeJongF1(2)), 2, 1.9);
			fail("phi1 + phi2 below 4 accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void constrictionPullsTowardTheBestNeighboursPersonalBest() {
		for (String name : new String[] { "ConstrictionPSO", "OldConstrictionPSO" }) {
			Swarm swarm = SwarmFixtures.swarm(new DeJongF1(2));
			MovementModel model = name.equals("ConstrictionPSO") ? new ConstrictionPSO(swarm)
					: new OldConstrictionPSO(swarm);
			Particle particle = SwarmFixtures.add(swarm, model, 3, 3);
			// the best neighbour found (1, 0) and has moved on to (5, 5)
			Particle best = SwarmFixtures.add(swarm, model, 1, 0);
			best.setLocation(new double[] { 5, 5 });
			if (model instanceof ConstrictionPSO) {
				// a neighbourhood set later takes in the particles already there
				((ConstrictionPSO) model).setNeighborhood(new GlobalNeighborhood());
			}

			double[] velocity = model.getNextVelocity(particle);
			assertTrue(name + Swarm.toString(velocity), velocity[0] < 0 && velocity[1] < 0);
		}
	}

	@Test
	public void gcpsoSearchRadiusHalvesAfterFailuresAndDoublesAfterSuccesses() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(1));
		Particle particle = SwarmFixtures.add(swarm, new SwarmFixtures.StillModel(), 4);
		GCPSO.PInfo info = new GCPSO.PInfo(particle);
		double x = 4;

		// a success breaks a streak of failures: the count starts again
		checkFailures(info, 5);
		particle.setLocation(new double[] { x -= 0.1 });
		info.check();
		checkFailures(info, 5);
		assertEquals(1.0, info.getP(), 0);
		checkFailures(info, 1);
		assertEquals(0.5, info.getP(), 0);

		for (int success = 1; success <= 16; success++) {
			particle.setLocation(new double[] { x -= 0.1 });
			info.check();
			assertEquals("after " + success + " successes", success < 16 ? 0.5 : 1.0, info.getP(), 0);
		}
	}

	private static void checkFailures(GCPSO.PInfo info, int failures) {
		for (int i = 0; i < failures; i++) {
			info.check();
		}
	}

	@Test
	public void gcpsoMovesTheNeighbourhoodBestAroundItsPersonalBestWithinP() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(2));
		GCPSO gcpso = new GCPSO(swarm, new GlobalNeighborhood());
		Particle best = SwarmFixtures.add(swarm, gcpso, 0, 0);
		SwarmFixtures.add(swarm, gcpso, 1, 1);
		best.setVelocity(new double[] { 1, -1 });

		double constriction = ConstrictionPSO.calculateConstriction(4.1);
		// p is 1 until the first check's success is followed by six failures, then 0.5
		for (int call = 1; call <= 12; call++) {
			double[] velocity = gcpso.getNextVelocity(best);
			double p = call < 7 ? 1 : 0.5;
			assertTrue("call " + call, Math.abs(velocity[0] - constriction) < p);
			assertTrue("call " + call, Math.abs(velocity[1] + constriction) < p);
		}
	}

	@Test
	public void gravityPullsOnlyTowardBetterPersonalBests() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(2));
		GravityPSO gravity = new GravityPSO(swarm);
		Particle worse = SwarmFixtures.add(swarm, gravity, 2, 0);
		Particle better = SwarmFixtures.add(swarm, gravity, 1, 0);

		// phi 4.1 * fitness gain (-1 - -4) / distance^2 (1) along the way to the better one
		assertArrayEquals(new double[] { -12.3, 0 }, gravity.getForce(worse, better), 1e-9);
		assertArrayEquals(new double[] { 0, 0 }, gravity.getForce(better, worse), 0);
	}

	private static GravityPSO globalGravity(Swarm swarm) {
		return new GravityPSO(swarm) {
			{
				neighborhood = new GlobalNeighborhood();
			}
		};
	}

	@Test
	public void gravityWeighsEveryNeighbourButItsOwnPointAndNoneOfEqualFitness() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(1));
		GravityPSO gravity = globalGravity(swarm);
		// at 2, its personal best at 0; the nearest, at 1.5, is the best now and the one at 5 the worst
		Particle particle = SwarmFixtures.add(swarm, gravity, 0);
		particle.setLocation(new double[] { 2 });
		SwarmFixtures.add(swarm, gravity, 1.5);
		SwarmFixtures.add(swarm, gravity, 5);
		gravity.step(null);
		// pulled by its own personal best alone, the force would be 4.1 * (0 - 2)
		assertTrue(gravity.getForce(particle)[0] > -8.2);

		Swarm level = SwarmFixtures.swarm(new DeJongF1(1));
		GravityPSO even = globalGravity(level);
		Particle left = SwarmFixtures.add(level, even, -1);
		SwarmFixtures.add(level, even, 1);
		even.step(null);
		assertArrayEquals(new double[] { 0 }, even.getForce(left), 0);
	}

	@Test
	public void everyModelKeepsItsParticlesWithinTheRanges() {
		String[] models = { "ConstrictionPSO", "OldConstrictionPSO", "GCPSO", "GravityPSO" };
		for (String name : models) {
			Swarm swarm = SwarmFixtures.swarm(new Himmelblau());
			MovementModel model;
			if (name.equals("ConstrictionPSO")) {
				model = new ConstrictionPSO(swarm);
			} else if (name.equals("OldConstrictionPSO")) {
				model = new OldConstrictionPSO(swarm);
			} else if (name.equals("GCPSO")) {
				model = new GCPSO(swarm, new GlobalNeighborhood());
			} else {
				model = new GravityPSO(swarm);
			}
			swarm.setDefaultMovementModel(model);
			// two particles: under GravityPSO the better one has no better neighbour to pull it
			swarm.setMinParticles(2);
			for (int tick = 0; tick < 50; tick++) {
				swarm.step();
				for (Particle p : swarm.getParticles()) {
					assertTrue(name + " tick " + tick, swarm.pointWithinBounds(p.getLocation()));
				}
			}
		}
	}
}
