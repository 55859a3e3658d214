package org.valvirel.pso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * Species classifiers and what is built on them, on hand-placed particles that do not move. The
 * fitness is DeJongF1, -|x|^2, so nearer the origin is better.
 */
public class SpeciesTest {

	private final MovementModel still = new SwarmFixtures.StillModel();

	private static double[] at(double... location) {
		return location;
	}

	private static Set<Particle> setOf(Collection<Particle> particles) {
		return new HashSet<Particle>(particles);
	}

	private static Set<Particle> setOf(Particle... particles) {
		return setOf(Arrays.asList(particles));
	}

	/** The particles the classification puts in the same species as the given one. */
	private static Set<Particle> speciesOf(Map<Particle, Integer> classification, Particle member) {
		Set<Particle> result = new HashSet<Particle>();
		for (Map.Entry<Particle, Integer> entry : classification.entrySet()) {
			if (entry.getValue().equals(classification.get(member))) {
				result.add(entry.getKey());
			}
		}
		return result;
	}

	@Test
	public void spsoSeedsAreTheBestAndPMaxReinitialisesTheExcess() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(1));
		List<Particle> particles = SwarmFixtures.addAll(swarm, still, at(0.9), at(3.2), at(0), at(3), at(0.5));
		SPSO spso = new SPSO(1);

		Map<Particle, Integer> species = spso.classify(particles);
		assertEquals(Arrays.asList(particles.get(2), particles.get(3)), spso.getSpeciesSeeds());
		assertEquals(setOf(particles.get(0), particles.get(2), particles.get(4)),
				speciesOf(species, particles.get(2)));
		assertEquals(setOf(particles.get(1), particles.get(3)), speciesOf(species, particles.get(3)));

		// the worst of the three around 0 is one too many: sent elsewhere, idle for a step
		spso.setPMax(2);
		species = spso.classify(particles);
		assertFalse(species.containsKey(particles.get(0)));
		assertEquals(setOf(particles.get(2), particles.get(4)), speciesOf(species, particles.get(2)));
		assertEquals(1, particles.get(0).getStepsUntilActive());
		assertArrayEquals(particles.get(0).getLocation(), particles.get(0).getPersonalBestLocation(), 0);
	}

	@Test
	public void varyingRadiusIsTheAverageClosestDistance() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(1));
		List<Particle> particles = SwarmFixtures.addAll(swarm, still, at(0), at(0.5), at(3), at(3.3), at(-5));
		VaryingRadiusSeedClassifier classifier = new VaryingRadiusSeedClassifier();

		Map<Particle, Integer> species = classifier.classify(particles);
		// closest distances 0.5, 0.5, 0.3, 0.3 and 5
		assertEquals(6.6 / 5, classifier.getRadius(), 1e-9);
		assertEquals(setOf(particles.get(0), particles.get(1)), speciesOf(species, particles.get(0)));
		assertEquals(setOf(particles.get(2), particles.get(3)), speciesOf(species, particles.get(2)));
		assertEquals(setOf(particles.get(4)), speciesOf(species, particles.get(4)));
	}

	@Test
	public void anpsoLinksPairsNearForMinimumStepsAndUnlinksThemSlowly() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(1));
		List<Particle> particles = SwarmFixtures.addAll(swarm, still, at(0), at(1), at(10));
		// closest distances 1, 1 and 9: only the pair 0-1 is nearer than their average
		assertEquals(11.0 / 3, ANPSO.calculateAvgClosestDistance(particles), 1e-9);
		ANPSO anpso = new ANPSO(3);

		for (int step = 1; step <= 10; step++) {
			Map<Particle, Integer> species = anpso.classify(particles);
			if (step < 3) {
				assertTrue("step " + step, species.isEmpty());
			} else {
				assertEquals("step " + step, setOf(particles.get(0), particles.get(1)),
						speciesOf(species, particles.get(0)));
				assertEquals("step " + step, 2, species.size());
			}
		}

		// Far apart now: the count, capped at twice minimumSteps (6), falls by one a step
		particles.get(1).setLocation(at(20));
		for (int step = 1; step <= 4; step++) {
			Map<Particle, Integer> species = anpso.classify(particles);
			assertEquals("far step " + step, step < 4 ? 2 : 0, species.size());
		}
	}

	@Test
	public void anpsoSpeciesHoldEveryParticleLinkedThroughOthers() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(1));
		// 0 and 2 are each linked to the one at 1, listed last of the three
		List<Particle> particles = SwarmFixtures.addAll(swarm, still, at(0), at(2), at(1), at(100), at(103));
		ANPSO anpso = new ANPSO(3);
		Map<Particle, Integer> species = null;
		for (int step = 1; step <= 3; step++) {
			species = anpso.classify(particles);
		}
		assertEquals(setOf(particles.get(0), particles.get(1), particles.get(2)), species.keySet());
		assertEquals(setOf(particles.get(0), particles.get(1), particles.get(2)),
				speciesOf(species, particles.get(1)));
	}

	@Test
	public void espsoConvertsSpeciesOfConversionAgeToNewSpeciesOfTheSetSize() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(2));
		swarm.setDefaultMovementModel(still);
		swarm.setMinParticles(6);
		List<Particle> particles = SwarmFixtures.addAll(swarm, still, at(0, 0), at(0.1, 0), at(0.2, 0), at(0.3, 0),
				at(0.4, 0), at(3, 3));
		ESPSO espso = new ESPSO(swarm, 1);
		espso.setConversionAge(3);
		espso.setMaxNewSpeciesSize(3);
		espso.setMinNewSpeciesSize(3);

		// the species are one build old at initialisation, two after the first step
		swarm.step();
		assertEquals(setOf(particles), setOf(swarm.getParticles()));

		// at three, the five around the origin keep their best three, the lone one at (3, 3)
		// gets two new particles within the SPSO radius; the population stays at six
		swarm.step();
		assertEquals(6, swarm.getNumParticles());
		assertTrue(swarm.getParticles().containsAll(particles.subList(0, 3)));
		assertFalse(swarm.getParticles().contains(particles.get(3)));
		assertFalse(swarm.getParticles().contains(particles.get(4)));
		Map<Particle, Integer> species = espso.classify(swarm.getParticles());
		assertEquals(setOf(particles.subList(0, 3)), speciesOf(species, particles.get(0)));
		Set<Particle> converted = speciesOf(species, particles.get(5));
		assertEquals(3, converted.size());
		assertEquals(3, SwarmFixtures.countNear(converted, at(3, 3), 1));
	}

	@Test
	public void espso2MovesParticlesFromWorseToBetterSpeciesEveryTenTicks() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(1));
		swarm.setDefaultMovementModel(still);
		swarm.setMinParticles(6);
		SwarmFixtures.addAll(swarm, still, at(0), at(0.1), at(0.2), at(4), at(4.1), at(4.2));
		ESPSO2 espso2 = new ESPSO2(swarm, 1);
		espso2.classify(swarm.getParticles());

		// tick 10 records the species, tick 20 shares out 4 particles (all but one a species) by
		// seed fitness above the worst: 0 - -16 of 16 -> all 4 to the species at 0
		for (int tick = 1; tick < 20; tick++) {
			swarm.step();
		}
		assertEquals(3, SwarmFixtures.countNear(swarm.getParticles(), at(0), 0.25));
		swarm.step();
		assertEquals(6, swarm.getNumParticles());
		assertEquals(5, SwarmFixtures.countNear(swarm.getParticles(), at(0), 0.25));
		assertEquals(1, SwarmFixtures.countNear(swarm.getParticles(), at(4), 0));
	}

	@Test
	public void espso2LeavesALoneSpeciesWhole() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(1));
		swarm.setDefaultMovementModel(still);
		swarm.setMinParticles(4);
		List<Particle> particles = SwarmFixtures.addAll(swarm, still, at(0), at(0.1), at(0.2), at(0.3));
		ESPSO2 espso2 = new ESPSO2(swarm, 1);
		espso2.classify(swarm.getParticles());

		// at tick 20 the one species has no seed above the worst, yet it keeps its 3 spare particles
		for (int tick = 1; tick <= 20; tick++) {
			swarm.step();
		}
		assertEquals(setOf(particles), setOf(swarm.getParticles()));
	}

	@Test
	public void trackerKeepsSpeciesAcrossStepsAndEndsTheLostOnes() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(1));
		final List<Particle> particles = SwarmFixtures.addAll(swarm, still, at(0), at(0.1), at(3), at(3.1), at(-4));
		final Map<Particle, Integer> next = new HashMap<Particle, Integer>();
		SpeciesTracker tracker = new SpeciesTracker(classified -> new HashMap<Particle, Integer>(next), swarm);

		next.put(particles.get(0), 0);
		next.put(particles.get(1), 0);
		next.put(particles.get(2), 1);
		next.put(particles.get(3), 1);
		tracker.classify(particles);
		Species aroundZero = findSpecies(tracker, particles.get(0));
		Species aroundThree = findSpecies(tracker, particles.get(2));

		// the delegate numbers them afresh, one leaves the species at 3, one at -4 is new
		next.clear();
		next.put(particles.get(0), 7);
		next.put(particles.get(1), 7);
		next.put(particles.get(2), 0);
		next.put(particles.get(4), 1);
		Map<Particle, Integer> species = tracker.classify(particles);
		assertSame(aroundZero, findSpecies(tracker, particles.get(0)));
		assertSame(aroundThree, findSpecies(tracker, particles.get(2)));
		assertEquals(setOf(particles.get(2)), setOf(aroundThree.getParticles()));
		assertEquals(3, tracker.getAllSpecies().size());
		assertEquals(4, species.size());
		assertNotEquals(species.get(particles.get(2)), species.get(particles.get(4)));

		next.remove(particles.get(2));
		next.remove(particles.get(4));
		tracker.classify(particles);
		assertTrue(aroundThree.isExtinct());
		assertEquals(Arrays.asList(aroundZero), tracker.getAllSpecies());
	}

	private static Species findSpecies(SpeciesTracker tracker, Particle member) {
		for (Species species : tracker.getAllSpecies()) {
			if (species.getParticles().contains(member)) {
				return species;
			}
		}
		return null;
	}

	@Test
	public void speciesNeighbourhoodIsTheSpeciesOrTheFallbackRebuiltOncePerTick() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(1));
		final Map<Particle, Integer> next = new HashMap<Particle, Integer>();
		SpeciesNeighborhood neighborhood = new SpeciesNeighborhood(
				classified -> new HashMap<Particle, Integer>(next), swarm, new GlobalNeighborhood());
		MovementModel model = new SwarmFixtures.StillModel(neighborhood);
		swarm.setDefaultMovementModel(model);
		swarm.setMinParticles(4);
		List<Particle> particles = SwarmFixtures.addAll(swarm, model, at(0), at(0.1), at(3), at(4));

		next.put(particles.get(0), 0);
		next.put(particles.get(1), 0);
		neighborhood.buildSpecies();
		assertEquals(setOf(particles.get(0), particles.get(1)), neighborhood.getNeighborhoodOf(particles.get(0)));
		assertEquals(setOf(particles.get(2), particles.get(3)),
				setOf(neighborhood.getNeighborhoodOf(particles.get(2))));
		assertEquals(setOf(particles.get(2), particles.get(3)), neighborhood.getUnspeciedParticles());

		// the next tick's first query rebuilds: the first two go back to the fallback
		next.clear();
		next.put(particles.get(2), 0);
		next.put(particles.get(3), 0);
		swarm.step();
		assertEquals(setOf(particles.get(0), particles.get(1)),
				setOf(neighborhood.getNeighborhoodOf(particles.get(0))));
		assertEquals(setOf(particles.get(2), particles.get(3)), neighborhood.getNeighborhoodOf(particles.get(3)));

		// within the same tick the species stand
		next.clear();
		assertEquals(setOf(particles.get(2), particles.get(3)), neighborhood.getNeighborhoodOf(particles.get(3)));
	}

	/** Particles at the locations, classified by SPSO of the radius in a species neighbourhood. */
	private SpeciesNeighborhood spsoSpecies(Swarm swarm, double radius, double[]... locations) {
		SpeciesNeighborhood neighborhood = new SpeciesNeighborhood(new SPSO(radius), swarm,
				new GlobalNeighborhood());
		SwarmFixtures.addAll(swarm, new SwarmFixtures.StillModel(neighborhood), locations);
		neighborhood.buildSpecies();
		return neighborhood;
	}

	@Test
	public void monitorFindsSpeciesWithinTheAccuracyOfTheBestOncePerDistance() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(2));
		// species: best 0 (two particles), best -0.04 at 0.2 from it, best -9
		SpeciesNeighborhood neighborhood = spsoSpecies(swarm, 0.1, at(0, 0), at(0.05, 0), at(0.2, 0), at(3, 0));
		List<Particle> particles = swarm.getParticles();
		SpeciesNeighborhoodMonitor monitor = new SpeciesNeighborhoodMonitor(swarm, neighborhood);

		Set<Set<Particle>> expected = new HashSet<Set<Particle>>();
		expected.add(setOf(particles.get(0), particles.get(1)));
		expected.add(setOf(particles.get(2)));
		assertEquals(expected, monitor.findSpeciesOnOptima(-1));
		assertEquals(1, monitor.findSpeciesOnOptima(0.5).size());
		monitor.setOptimalFitness(1);
		assertTrue(monitor.findSpeciesOnOptima(-1).isEmpty());
	}

	@Test
	public void redistributorSendsAwayAllButTheBestOfAConvergedSpecies() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(1));
		double[] places = { 0, 0.1, 0.2, 0.3, 0.4, 4, 4.1 };
		SpeciesNeighborhood neighborhood = spsoSpecies(swarm, 1, at(places[0]), at(places[1]), at(places[2]),
				at(places[3]), at(places[4]), at(places[5]), at(places[6]));
		List<Particle> particles = swarm.getParticles();
		ParticleRedistributor redistributor = new ParticleRedistributor(swarm, neighborhood, 3);

		// the personal bests around 0 span 0.16: not yet converged at 0.1
		redistributor.setPBestFitnessDelta(0.1);
		redistributor.redistribute();
		for (Particle particle : particles) {
			assertEquals(0, particle.getStepsUntilActive());
		}

		redistributor.setPBestFitnessDelta(Double.POSITIVE_INFINITY);
		redistributor.redistribute();
		for (int i = 0; i < particles.size(); i++) {
			Particle particle = particles.get(i);
			// the worst two of the five around 0; the two at 4 are fewer than three
			boolean sent = (i == 3 || i == 4);
			assertEquals("particle " + i, sent ? 1 : 0, particle.getStepsUntilActive());
			assertArrayEquals(particle.getLocation(), particle.getPersonalBestLocation(), 0);
			if (!sent) {
				assertArrayEquals(at(places[i]), particle.getLocation(), 0);
			}
		}
	}

	@Test
	public void regressionSendsTheWorstToTheFittedPeakWithinMaxDist() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(1));
		// one species: -x^2 sampled at 1, 1.5 and 2 fits a peak at 0, 1 from the seed
		List<Particle> particles = SwarmFixtures.addAll(swarm, still, at(1), at(1.5), at(2));

		RegressionHeuristic tooShort = new RegressionHeuristic(new SPSO(2), swarm, 0.5);
		tooShort.classify(particles);
		assertEquals(0, tooShort.getAttempts());
		assertArrayEquals(at(2), particles.get(2).getLocation(), 0);

		RegressionHeuristic heuristic = new RegressionHeuristic(new SPSO(2), swarm, 5);
		Map<Particle, Integer> species = heuristic.classify(particles);
		assertEquals(3, speciesOf(species, particles.get(0)).size());
		assertEquals(0, particles.get(2).getLocation()[0], 1e-9);
		assertEquals(1, particles.get(2).getStepsUntilActive());
		assertEquals(1, heuristic.getAttempts());
		assertEquals(1, heuristic.getHits());
	}
}
