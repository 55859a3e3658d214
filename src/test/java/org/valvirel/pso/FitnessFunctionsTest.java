package org.valvirel.pso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cern.jet.random.Normal;
import cern.jet.random.engine.MersenneTwister;
import peaks.movpeaks;
import uchicago.src.sim.util.Random;

/**
 * The fitness functions are maximised: each row gives a function's value at its optimum (or at
 * another point worked out by hand from the formula in its class).
 */
public class FitnessFunctionsTest {

	private static final double DELTA = 1e-6;

	/** No fixed number of variables: the count is the constructor's. */
	private static final int ANY = -1;

	@Test
	public void valuesAtKnownPoints() {
		Normal noise = Random.normal;
		// DeJongF4 adds N(0, 1) noise from Random.normal: a deviation of 0 leaves the quartic alone
		Random.normal = new Normal(0, 0, new MersenneTwister());
		try {
			Object[][] table = {
				// function, location, value there, fixed number of variables
				{ new DeJongF1(3), new double[] { 0, 0, 0 }, 0.0, ANY },
				{ new DeJongF1(3), new double[] { 1, 2, -3 }, -14.0, ANY },
				{ new DeJongF2(), new double[] { 1, 1 }, 0.0, 2 },
				{ new DeJongF2(), new double[] { 0, 0 }, -1.0, 2 },
				{ new DeJongF3(2), new double[] { 5.12, 5.12 }, -10.0, ANY },
				{ new DeJongF3(2), new double[] { 2.7, 1.2 }, -3.0, ANY },
				{ new DeJongF3(2), new double[] { -0.5, -1.5 }, 3.0, ANY },
				{ new DeJongF4(2), new double[] { 0, 0 }, 0.0, ANY },
				{ new DeJongF4(2), new double[] { 1, -1 }, -3.0, ANY },
				{ new DeJongF5(), new double[] { -32, -32 }, 1.0020002, 2 },
				{ new Rastrigin(2), new double[] { 0, 0 }, 0.0, ANY },
				{ new Rastrigin(2), new double[] { 0.5, 1 }, -21.25, ANY },
				{ new Himmelblau(), new double[] { 3, 2 }, 200.0, 2 },
				{ new Himmelblau(), new double[] { 0, 0 }, 30.0, 2 },
				{ new Shubert(1), new double[] { 0 }, 4.4582324, ANY },
				{ new Shubert(2), new double[] { -1.42513, -0.80032 }, 186.730909, ANY },
				{ new DebsFirstFunction(), new double[] { 0.1 }, 1.0, 1 },
				{ new DebsFirstFunction(), new double[] { 0.05 }, 0.125, 1 },
				{ new SixHumpCamelBack(), new double[] { 1, 1 }, -12.9333333, 2 },
				{ new BraininRCOS(), new double[] { Math.PI, 2.25 }, -0.3978874, 2 },
			};
			for (Object[] row : table) {
				FitnessFunction function = (FitnessFunction) row[0];
				double[] location = (double[]) row[1];
				String name = function.getClass().getSimpleName() + Swarm.toString(location);
				assertEquals(name, (Double) row[2], function.getFitness(location), DELTA);
				if ((Integer) row[3] != ANY) {
					assertEquals(name, (int) (Integer) row[3], function.getNumVariables());
				}
			}
		} finally {
			Random.normal = noise;
		}
	}

	@Test
	public void knapsackTakesEachItemTypeOnceAndPenalisesOverweight() {
		// 4 item types: weights and values 0, 1, 2, 3; capacity 4; a coordinate's whole part
		// picks an item type
		KnapsackProblem knapsack = new KnapsackProblem(4);
		// items 0, 1, 3: weight 4 fits, value 4
		assertEquals(4, knapsack.getFitness(new double[] { 1.5, 3.2, 3.9, 0.7 }), DELTA);
		// item 2 picked twice counts once, 4.0 is past the last item type: items 0 and 2
		assertEquals(2, knapsack.getFitness(new double[] { 2.5, 2.9, 4.0, 0.0 }), DELTA);
		// all four items weigh 6: 2 over the capacity
		assertEquals(-2, knapsack.getFitness(new double[] { 1.5, 2.2, 3.9, 0.1 }), DELTA);

		KnapsackProblem undecodable = new KnapsackProblem(new DefaultKnapsackRepresentation() {
			@Override
			public int[] decode(double[] location, KnapsackProblem problem) {
				return null;
			}
		}, 4);
		assertEquals(Double.NEGATIVE_INFINITY, undecodable.getFitness(new double[4]), 0);
	}

	@Test
	public void humpIsHighestAtItsCentreAndTheBasisFunctionFlattensItsOutside() {
		// One peak of radius 0.5, height 2 and exponent 2 at an unknown centre c in [0, 1]:
		// f(x) = 2 (1 - (|x - c| / 0.5)^2), so f(0) gives c
		HumpProblem hump = new HumpProblem(1, 1, 0.5, 2, 2);
		double centre = 0.5 * Math.sqrt(1 - hump.getFitness(new double[] { 0 }) / 2);

		assertEquals(2, hump.getFitness(new double[] { centre }), DELTA);
		assertEquals(1.5, hump.getFitness(new double[] { centre + 0.25 }), DELTA);
		assertEquals(-6, hump.getFitness(new double[] { centre + 1 }), DELTA);

		hump.setUseBasisFunction(true);
		assertEquals(1.5, hump.getFitness(new double[] { centre + 0.25 }), DELTA);
		assertEquals(0, hump.getFitness(new double[] { centre + 1 }), DELTA);
	}

	@Test(timeout = 10000)
	public void humpsOfRandomRadiiAreAllPlaced() {
		HumpProblem hump = new HumpProblem(2, 3);
		hump.setUseBasisFunction(true);
		double fitness = hump.getFitness(new double[] { 0.5, 0.5 });
		assertTrue(fitness >= 0 && fitness < 1);
	}

	/**
	 * One variable, f(x) = max(60 - |x - 20|, 45 - 0.5 |x - 30|): the second peak is hidden under the
	 * first at its own centre (50 > 45), yet it is the higher one past x = 40.
	 */
	@Test
	public void movingPeaksCountNoHiddenPeakOrBasisFunctionAsAKnownPeak() {
		MovingPeaks peaks = new MovingPeaks(2, 1);
		movpeaks.peak[0] = new double[] { 20, 1, 60 };
		movpeaks.peak[1] = new double[] { 30, 0.5, 45 };
		Swarm swarm = SwarmFixtures.swarm(peaks);
		SwarmFixtures.add(swarm, new SwarmFixtures.StillModel(), 100);
		MovingPeaksMetric metric = new MovingPeaksMetric(swarm, peaks);
		assertTrue(peaks.isPeakHidden(1));
		assertEquals(-1, metric.getBestKnownPeak());

		// where the basis function (50) is above every peak, the particle is at no peak
		peaks.use_basis_function = true;
		peaks.bf = location -> 50;
		double[] nearNone = { MovingPeaks.NO_PARTICLES, MovingPeaks.HIDDEN };
		assertArrayEquals(nearNone, peaks.getDistancesToPeaks(swarm.getParticles()), 0);
		assertArrayEquals(nearNone, peaks.getFitnessDeltasToPeaks(swarm.getParticles()), 0);
		assertEquals(-1, metric.getBestKnownPeak());
	}

	@Test
	public void movingPeaksObserversSeeThePeaksBeforeTheyMoveAndNothingIsLeftStale() {
		// two peaks at one point, the lower hidden; a shift of 50 in two variables parts them
		MovingPeaks peaks = new MovingPeaks(2, 2);
		peaks.setSeverity(50);
		movpeaks.peak[0] = new double[] { 50, 50, 12, 60 };
		movpeaks.peak[1] = new double[] { 50, 50, 12, 40 };
		peaks.getPeakChangeObservable().addObserver((o, arg) -> {
			assertArrayEquals(new double[] { 50, 50 }, peaks.getPeakPositions()[1], 0);
			assertTrue(peaks.isPeakHidden(1));
		});
		peaks.change_peaks();
		for (int i = 0; i < 2; i++) {
			assertEquals(i != peaks.getPeakAt(peaks.getPeakPositions()[i]), peaks.isPeakHidden(i));
		}
	}

	@Test
	public void evaluationCounterCountsEveryEvaluationOfTheSwarm() {
		EvaluationCounter counter = new EvaluationCounter(new DeJongF1(2));
		Swarm swarm = SwarmFixtures.swarm(counter);
		swarm.setMinParticles(4);
		swarm.addParticles(4, new ConstrictionPSO(swarm));
		assertEquals(4, counter.getEvaluations());

		for (int tick = 0; tick < 3; tick++) {
			swarm.step();
		}
		assertEquals(4 + 3 * 4, counter.getEvaluations());
	}
}
