package peaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertArrayEquals;

import java.util.Random;

import org.junit.Test;
import org.valvirel.pso.MovingPeaks;

/**
 * Tests the Moving Peaks benchmark: when and how far its peaks move, their limits, and its errors.
 * movpeaks.peak and movpeaks.geno_size are static, so each test sets them up itself.
 */
public class MovpeaksTest {

	/**
	 * The peaks stay put for getChangeFrequency() - 1 evaluations and change at the next one: each
	 * moves by the severity (less only when it bounced off a limit), its height and width change,
	 * and all stay within their limits. The highest peak and the current error follow the changes.
	 */
	@Test
	public void peaksMoveEveryChangeFrequencyEvaluationsWithinTheirLimits() {
		final int dimensions = 3;
		final int numberOfPeaks = 10;
		final double severity = 20;
		MovingPeaks landscape = new MovingPeaks(numberOfPeaks, dimensions);
		landscape.setSeverity(severity);
		assertWithinLimits(dimensions);
		for (double[] row : movpeaks.peak) {
			assertEquals(50, row[dimensions + 1], 0);
		}

		Random random = new Random(7);
		double[] point = new double[dimensions];
		int unbouncedShifts = 0;
		for (int change = 1; change <= 40; change++) {
			double[][] before = copy(movpeaks.peak);
			double best = Double.NEGATIVE_INFINITY;
			for (int evaluation = 1; evaluation < landscape.getChangeFrequency(); evaluation++) {
				for (int j = 0; j < dimensions; j++) {
					point[j] = random.nextDouble() * 100;
				}
				best = Math.max(best, landscape.eval_movpeaks(point));
			}
			for (int i = 0; i < numberOfPeaks; i++) {
				assertArrayEquals("peak " + i + " moved early", before[i], movpeaks.peak[i], 0);
			}
			// The highest peak less the best value since the last change (replaced at the first evaluation after it).
			double[] heights = landscape.getPeakHeights();
			assertEquals(heights[highest(heights)] - best, landscape.get_current_error(), 1e-9);

			landscape.eval_movpeaks(point);
			assertEquals(change * landscape.getChangeFrequency(), landscape.get_number_of_evals());
			for (int i = 0; i < numberOfPeaks; i++) {
				double squares = 0;
				boolean canBounce = false;
				for (int j = 0; j < dimensions; j++) {
					double shift = movpeaks.peak[i][j] - before[i][j];
					squares += shift * shift;
					canBounce |= before[i][j] < severity || before[i][j] > 100 - severity;
				}
				double distance = Math.sqrt(squares);
				if (canBounce) {
					assertTrue("peak " + i + " moved " + distance, distance > 0 && distance <= severity + 1e-9);
				} else {
					assertEquals("peak " + i + " moved", severity, distance, 1e-9);
					unbouncedShifts++;
				}
				assertNotEquals(before[i][dimensions], movpeaks.peak[i][dimensions], 0);
				assertNotEquals(before[i][dimensions + 1], movpeaks.peak[i][dimensions + 1], 0);
			}
			assertWithinLimits(dimensions);
			assertEquals(highest(landscape.getPeakHeights()), landscape.getMaximumPeak());
		}
		assertTrue(unbouncedShifts > 0);
	}

	/**
	 * Two hand-set peaks in one dimension, f(x) = max(60 - |x - 20|, 40 - 2 |x - 70|): the values,
	 * the current error (highest peak's height - best value), the offline error (mean of the current
	 * error at each evaluation), dummy_eval counting nothing, the basis function, and the current
	 * error between a change and the next evaluation.
	 */
	@Test
	public void errorsFollowTheirDefinitionsOnAHandCheckedLandscape() {
		movpeaks.geno_size = 1;
		movpeaks landscape = new movpeaks(2);
		landscape.init_peaks();
		// coordinate, width, height; the peaks start at one height, so peak 0 is taken as the highest
		movpeaks.peak[0] = new double[] { 20, 1, 60 };
		movpeaks.peak[1] = new double[] { 70, 2, 40 };
		assertEquals(0, landscape.getMaximumPeak());

		assertEquals(60, landscape.dummy_eval(new double[] { 20 }), 0);
		assertEquals(0, landscape.get_number_of_evals());
		assertEquals(40, landscape.eval_movpeaks(new double[] { 70 }), 0);
		assertEquals(20, landscape.get_current_error(), 0);
		assertEquals(50, landscape.eval_movpeaks(new double[] { 10 }), 0);
		assertEquals(10, landscape.get_current_error(), 0);
		assertEquals(0, landscape.eval_movpeaks(new double[] { 90 }), 0);
		assertEquals(10, landscape.get_current_error(), 0);
		assertEquals((20 + 10 + 10) / 3.0, landscape.get_offline_error(), 1e-12);

		assertEquals(60, landscape.dummy_eval(new double[] { 20 }), 0);
		assertEquals(3, landscape.get_number_of_evals());
		assertEquals(10, landscape.get_current_error(), 0);
		assertEquals((20 + 10 + 10) / 3.0, landscape.get_offline_error(), 1e-12);

		// Where every peak is below the basis function, it gives the value.
		assertEquals(-70, landscape.dummy_eval(new double[] { 150 }), 0);
		landscape.use_basis_function = true;
		assertEquals(0, landscape.dummy_eval(new double[] { 150 }), 0);
		landscape.bf = location -> 55;
		assertEquals(55, landscape.eval_movpeaks(new double[] { 90 }), 0);
		assertEquals(5, landscape.get_current_error(), 0);
		assertEquals((20 + 10 + 10 + 5) / 4.0, landscape.get_offline_error(), 1e-12);

		// Until the first evaluation after a change, the error is against the best value before it;
		// that evaluation replaces the best, even when it is lower.
		landscape.change_peaks();
		double newHighest = Math.max(movpeaks.peak[0][2], movpeaks.peak[1][2]);
		assertEquals(newHighest - 55, landscape.get_current_error(), 1e-12);
		landscape.bf = location -> 30;
		assertEquals(30, landscape.eval_movpeaks(new double[] { 1000 }), 0);
		assertEquals(newHighest - 30, landscape.get_current_error(), 1e-12);
		assertEquals((20 + 10 + 10 + 5 + newHighest - 30) / 5.0, landscape.get_offline_error(), 1e-12);
		landscape.bf = location -> 20;
		landscape.eval_movpeaks(new double[] { 1000 });
		assertEquals(newHighest - 30, landscape.get_current_error(), 1e-12);
	}

	private static void assertWithinLimits(int dimensions) {
		for (double[] row : movpeaks.peak) {
			for (int j = 0; j < dimensions; j++) {
				assertTrue("coordinate " + row[j], row[j] >= 0 && row[j] <= 100);
			}
			assertTrue("width " + row[dimensions], row[dimensions] >= 1 && row[dimensions] <= 12);
			assertTrue("height " + row[dimensions + 1], row[dimensions + 1] >= 30 && row[dimensions + 1] <= 70);
		}
	}

	private static int highest(double[] heights) {
		int highest = 0;
		for (int i = 1; i < heights.length; i++) {
			if (heights[i] > heights[highest]) {
				highest = i;
			}
		}
		return highest;
	}

	private static double[][] copy(double[][] rows) {
		double[][] result = new double[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			result[i] = rows[i].clone();
		}
		return result;
	}
}
