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

		String[] models = { "ConstrictionPSO", "OldConstrictionPSO" };
		for (String name : models) {
			// A lone particle at its personal best is its own neighbourhood best, so the random
			// pulls vanish and only the constricted velocity is left
			Swarm swarm = SwarmFixtures.swarm(new DeJongF1(2));
			MovementModel model = name.equals("ConstrictionPSO") ? new ConstrictionPSO(swarm)
					: new OldConstrictionPSO(swarm);
			Particle particle = SwarmFixtures.add(swarm, model, 1, -1);
			particle.setVelocity(new double[] { 1, 20 });

			double[] velocity = model.getNextVelocity(particle);
			assertEquals(name, CONSTRICTION, velocity[0], 1e-4);
			// 0.7298 * 20 is past the range's size, 10.24
			assertEquals(name, 10.24, velocity[1], 1e-9);
		}

		try {
			new OldConstrictionPSO(SwarmFixtures.swarm(new DeJongF1(2)), 2, 1.9);
			fail("phi1 + phi2 below 4 accepted");
		} catch (IllegalArgumentException expected) {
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
