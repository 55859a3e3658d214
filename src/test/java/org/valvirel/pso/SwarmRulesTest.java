/*
 * Unit tests that check the swarm's rules on small, hand-built cases: reflecting coordinates back
 * inside the variable ranges, bounds checks, random draws near a seed, Pareto fronts and
 * non-dominated particles, cloned particles, listener events, and the response to a fitness
 * function that changes. Most cases build their swarm through SwarmFixtures, and the particles
 * there use StillModel, so locations stay wherever a test puts them.
 */
package org.valvirel.pso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.junit.Test;

public class SwarmRulesTest {

	/** Himmelblau's ranges: [-6, 6] in both variables, 12 wide. */
	private static Swarm himmelblauSwarm() {
		Swarm swarm = SwarmFixtures.swarm(new Himmelblau());
		swarm.getVariableRange();
		return swarm;
	}

	@Test
	public void sanitizeLocationReflectsCoordinatesOffTheBounds() {
		Swarm swarm = himmelblauSwarm();
		double[][] table = {
			// coordinate, where it ends up in [-6, 6]
			{ 3, 3 }, { 6, 6 }, { -6, -6 },
			{ 7, 5 }, { -8, -4 },
			// past the far bound too: 19 -> -7 -> -5, and 31 -> -19 -> 7 -> 5
			{ 19, -5 }, { -19, 5 }, { 31, 5 }, { -31, -5 },
			// whole widths past the bound end on a bound
			{ 18, -6 }, { 30, 6 },
		};
		for (double[] row : table) {
			// The second variable gets the negated coordinate, so each row checks the lower and
			// upper bound at once.
			double[] location = { row[0], -row[0] };
			double[] result = swarm.sanitizeLocation(location);
			assertArrayEquals("sanitizing " + row[0], new double[] { row[1], -row[1] }, result, 1e-9);
			// Tolerance 0: sanitizeLocation must leave the caller's array exactly as it was and
			// return its result separately.
			assertArrayEquals("the caller's array", new double[] { row[0], -row[0] }, location, 0);
		}
	}

	@Test
	public void pointWithinBoundsIncludesTheBoundsAndChecksEveryVariable() {
		Swarm swarm = himmelblauSwarm();
		assertTrue(swarm.pointWithinBounds(new double[] { -6, 6 }));
		assertFalse(swarm.pointWithinBounds(new double[] { 6.001, 0 }));
		assertFalse(swarm.pointWithinBounds(new double[] { 0, -6.001 }));
		try {
			// A 3-element point on a 2-variable swarm is expected to raise
			// IllegalArgumentException, not to be judged inside or outside.
			swarm.pointWithinBounds(new double[] { 0, 0, 0 });
			fail("a point of the wrong dimension accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void randomLocationNearASeedStaysWithinTheDistanceAndTheRanges() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(3));
		swarm.getVariableRange();
		double[][] seeds = { { 0, 0, 0 }, { 5, -5, 5 } };
		for (double[] seed : seeds) {
			// 200 draws per seed, because a single random draw would rarely land near the edge of
			// the distance or the ranges.
			for (int draw = 0; draw < 200; draw++) {
				double[] location = swarm.getRandomLocation(seed, 1);
				assertTrue(Swarm.toString(location), VectorMath.distance(seed, location) < 1 + 1e-9);
				assertTrue(Swarm.toString(location), swarm.pointWithinBounds(location));
			}
		}
	}

	@Test
	public void paretoFrontsOfAHandMadeSet() {
		// larger is better in each objective
		double[] a = { 3, 1 }, b = { 1, 3 }, c = { 2, 2 }, d = { 1, 1 }, e = { 0, 0 }, f = { 2, 0.5 },
				twinOfD = { 1, 1 };
		// The points are shuffled, and twinOfD is a separate array equal to d, so the sort must
		// keep duplicates and must not depend on input order. With larger better, d (1, 1) is
		// dominated by c, and f (2, 0.5) by a and c, while d and f do not dominate each other.
		List<double[]> points = Arrays.asList(e, d, a, f, twinOfD, b, c);
		List<Set<double[]>> fronts = Arrays.asList(fitnesses(a, b, c), fitnesses(d, f, twinOfD),
				fitnesses(e));

		// Both sorting methods must produce the same fronts in the same order. asSets ignores
		// order only within each front.
		assertEquals(fronts, asSets(Swarm.findParetoFronts(points)));
		assertEquals(fronts, asSets(Swarm.nonDomSort(points)));
		assertTrue(Swarm.findParetoFronts(Collections.<double[]> emptyList()).isEmpty());
		assertTrue(Swarm.nonDomSort(Collections.<double[]> emptyList()).isEmpty());
		try {
			Swarm.compareDomination(a, new double[] { 1, 1, 1 });
			fail("fitnesses of different lengths compared");
		} catch (IllegalArgumentException expected) {
		}
	}

	private static Set<double[]> fitnesses(double[]... fitnesses) {
		// A HashSet of double[] compares arrays by identity, so d and twinOfD stay two separate
		// elements, and a front matches only when it holds these same array objects.
		return new HashSet<double[]>(Arrays.asList(fitnesses));
	}

	private static List<Set<double[]>> asSets(List<Collection<double[]>> fronts) {
		List<Set<double[]>> result = new ArrayList<Set<double[]>>();
		for (Collection<double[]> front : fronts) {
			result.add(new HashSet<double[]>(front));
		}
		return result;
	}

	@Test
	public void nonDominatedParticlesOfTwoObjectives() {
		// objectives: DeJongF1 and Himmelblau
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(2), new Himmelblau());
		MovementModel model = new SwarmFixtures.StillModel();
		List<Particle> particles = SwarmFixtures.addAll(swarm, model,
				new double[] { -1, -1 },  // (-2, 30): dominated by both of the next two
				new double[] { 0, 0 },    // (0, 30)
				new double[] { 1, 1 },    // (-2, 94)
				new double[] { 0, 0.5 },  // (-0.25, 44.1875)
				new double[] { 2, 2 },    // (-8, 174)
				new double[] { 3, 2 },    // (-13, 200)
				new double[] { 0, 0 });   // (0, 30) again: equals are kept
		// subList(1, 7) is every particle but the first. Among these six, the first objective
		// falls from 0 to -13 while the second rises from 30 to 200, so none dominates another.
		assertEquals(new HashSet<Particle>(particles.subList(1, 7)),
				new HashSet<Particle>(swarm.getNonDominatedParticles()));
	}

	@Test
	public void aCloneKeepsItsOwnPersonalBestAndVelocity() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(1));
		Particle particle = SwarmFixtures.add(swarm, new SwarmFixtures.StillModel(), 1);
		Particle clone = particle.clone();
		clone.setLocation(new double[] { 0.5 });
		clone.setVelocity(new double[] { 3 });
		// The original's personal best stays at its start, 1, where DeJongF1 gives -(1^2) = -1.
		// Its velocity stays at the zero array that add gave it.
		assertArrayEquals(new double[] { 1 }, particle.getPersonalBestLocation(), 0);
		assertArrayEquals(new double[] { -1 }, particle.getPersonalBestFitness(), 0);
		assertArrayEquals(new double[] { 0 }, particle.getVelocity(), 0);
	}

	@Test
	public void listenersHearInitialisationOnceThenEveryTick() {
		Swarm swarm = SwarmFixtures.swarm(new DeJongF1(2));
		swarm.setMinParticles(2);
		swarm.setDefaultMovementModel(new SwarmFixtures.StillModel());
		// Declared final so the anonymous listener can capture it, and a list so the listener can
		// add to it.
		final List<String> heard = new ArrayList<String>();
		swarm.addSwarmListener(new SwarmListener() {
			public void initialized(SwarmEvent e) {
				heard.add("initialized " + e.getSource().getCurrTick() + " " + e.getSource().getNumParticles());
			}

			public void step(SwarmEvent e) {
				heard.add("step " + e.getSource().getCurrTick());
			}
		});
		for (int tick = 0; tick < 3; tick++) {
			swarm.step();
		}
		// The swarm starts empty. The first step fills it to the minimum of 2 and reports
		// initialized once, at tick 0, before its own step event. Each later step reports only its
		// tick.
		assertEquals(Arrays.asList("initialized 0 2", "step 1", "step 2", "step 3"), heard);
	}

	/** f(x) = -(x - shift)^2, whose optimum moves with shift. */
	private static class ShiftingParabola extends DeJongF1 {
		double shift = 0;

		ShiftingParabola() {
			super(1);
		}

		@Override
		public double getFitness(double[] location) {
			// Shifting the argument moves the parent's optimum from 0 to shift.
			return super.getFitness(new double[] { location[0] - shift });
		}
	}

	@Test
	public void fitnessChangeClearsPersonalBestsAndTellsObservers() {
		ShiftingParabola parabola = new ShiftingParabola();
		Swarm swarm = SwarmFixtures.swarm(parabola);
		swarm.setDefaultMovementModel(new SwarmFixtures.StillModel());
		swarm.setMinParticles(1);
		Particle particle = SwarmFixtures.add(swarm, swarm.getDefaultMovementModel(), 0);
		particle.setLocation(new double[] { 2 });
		// A one-element array gives the anonymous observer a counter it can change, since the
		// captured variable itself must stay final.
		final int[] notices = { 0 };
		new FitnessChangeListener(swarm, parabola).addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				notices[0]++;
			}
		});

		swarm.step();
		assertEquals(0, notices[0]);
		// With shift 0, the start at 0 (fitness 0) beats the current location 2 (fitness -4), so
		// the personal best stays at 0.
		assertArrayEquals(new double[] { 0 }, particle.getPersonalBestLocation(), 0);

		// the optimum moves to 2: the old personal best (fitness 0 at 0) is now worth -4
		parabola.shift = 2;
		swarm.step();
		assertEquals(1, notices[0]);
		assertArrayEquals(new double[] { 2 }, particle.getPersonalBestLocation(), 0);
		assertArrayEquals(new double[] { 0 }, particle.getPersonalBestFitness(), 0);

		swarm.step();
		// With the function unchanged since the last step, no further notice is expected.
		assertEquals(1, notices[0]);
	}
}
