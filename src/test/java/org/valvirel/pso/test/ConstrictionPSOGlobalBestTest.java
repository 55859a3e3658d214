/*
 * A test that runs 20 particles on Himmelblau under a ConstrictionPSO with a global neighbourhood
 * for ten steps. After each step it records the highest first fitness of any particle. At the end
 * it checks that the model's best fitness equals that maximum and that its best location scores
 * that fitness.
 */
package org.valvirel.pso.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.valvirel.pso.ConstrictionPSO;
import org.valvirel.pso.GlobalNeighborhood;
import org.valvirel.pso.Himmelblau;
import org.valvirel.pso.Particle;
import org.valvirel.pso.Swarm;

import uchicago.src.sim.util.Random;

/**
 * ConstrictionPSO keeps the swarm's global best as the swarm runs, joined as PSOModel joins them.
 */
public class ConstrictionPSOGlobalBestTest {

	@Test
	public void globalBestIsTheBestFitnessFoundWhileTheSwarmSteps() {
		// Sets up the library's uniform random draws, which the swarm needs before it places
		// particles at random.
		Random.createUniform();
		Swarm swarm = new Swarm();
		ConstrictionPSO model = new ConstrictionPSO(swarm, new GlobalNeighborhood());
		// Set before addParticles so that the 20 new particles move under this model.
		swarm.setDefaultMovementModel(model);
		Himmelblau himmelblau = new Himmelblau();
		swarm.addFitnessFunction(himmelblau);
		swarm.addParticles(20);

		double best = Double.NEGATIVE_INFINITY;
		for (int tick = 0; tick < 10; tick++) {
			swarm.step();
			for (Particle particle : swarm.getParticles()) {
				best = Math.max(best, particle.getFitness()[0]);
			}
		}
		assertEquals(best, model.getBestFitness(), 0);
		assertNotNull(model.getBestLocation());
		// Evaluating the best location again with the same function must reproduce the best
		// fitness, up to floating-point rounding.
		assertEquals(best, himmelblau.getFitness(model.getBestLocation()), 1e-9);
	}
}
