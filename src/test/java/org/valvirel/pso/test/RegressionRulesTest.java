/*
 * Checks the regression classes through their fitness and their graph. The first test writes CSV
 * text from a known sigmoid and reads it through CSVSource into a RegressionEvaluator, then
 * compares fitness at the true and the altered constants; it also checks LinearRegression against
 * errors summed by hand. The graph tests give a GraphingRegressionEvaluator constant sets through
 * getFitness, put a recording Plot in its private graph field and call updateGraph.
 */
package org.valvirel.pso.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.valvirel.pso.CSVSource;
import org.valvirel.pso.GraphingRegressionEvaluator;
import org.valvirel.pso.LinearRegression;
import org.valvirel.pso.PolynomialRegression;
import org.valvirel.pso.Range;
import org.valvirel.pso.RegressionEvaluator;
import org.valvirel.pso.SigmoidRegression;

import uchicago.src.sim.analysis.Plot;

/**
 * The regression fit, the sigmoid's preferred ranges and the "Top regressions" graph.
 */
public class RegressionRulesTest {

	/**
	 * Fitted to points of d / (a + b e^(-c x)), the sigmoid evaluator scores the true constants
	 * best; LinearRegression's fitness is minus the squared error over x = 0..19.
	 */
	@Test
	public void fitnessIsBestAtTheTrueConstants() throws IOException {
		double[] sigmoid = { 1, 9, 0.5, 100 };
		StringBuilder csv = new StringBuilder("# period, sales\n");
		for (int x = 0; x <= 10; x++) {
			// Eleven exact samples for x = 0..10, one "x, y" line each after the header, so a
			// perfect fit is possible.
			csv.append(x).append(", ").append(sigmoid[3] / (sigmoid[0] + sigmoid[1] * Math.exp(-sigmoid[2] * x))).append('\n');
		}
		SigmoidRegression regression = new SigmoidRegression();
		RegressionEvaluator evaluator = new RegressionEvaluator(regression, new CSVSource(new StringReader(csv.toString())));
		double trueFitness = evaluator.getFitness(sigmoid);
		assertEquals(0, trueFitness, 1e-9);
		for (int k = 0; k < sigmoid.length; k++) {
			double[] wrong = sigmoid.clone();
			// Raising any single constant by 10% must leave the fitness strictly below the exact
			// fit's zero.
			wrong[k] *= 1.1;
			assertTrue("constant " + k, evaluator.getFitness(wrong) < trueFitness);
		}
		regression.setConstants(sigmoid);
		// At x = 0 the exponential is 1, so the value is 100 / (1 + 9) = 10.
		assertEquals(100 / (1 + 9.0), regression.calculate(new double[] { 0 }), 1e-12);

		LinearRegression linear = new LinearRegression(3, -2);
		assertEquals(0, linear.getFitness(new double[] { 3, -2 }), 0);
		// The first constant multiplies x, so raising it by 1 gives an error of x at each x =
		// 0..19: the sum of squares is 19 * 20 * 39 / 6 = 2470.
		assertEquals(-2470, linear.getFitness(new double[] { 4, -2 }), 1e-9);
		// The second constant is added, so raising it by 1 gives an error of 1 at each of the 20
		// points: -20.
		assertEquals(-20, linear.getFitness(new double[] { 3, -1 }), 1e-9);
	}

	/** a, b and d range over +-1e6, c over +-100. */
	@Test
	public void sigmoidPreferredRangesAreWideForABAndD() {
		Range wide = new Range(-1e6, 1e6);
		assertArrayEquals(new Range[] { wide, wide, new Range(-100, 100), wide },
				new SigmoidRegression().getPreferredRanges());
	}

	/**
	 * updateGraph joins the points of each regression curve it plots, and leaves the target points
	 * (data set 0) unjoined.
	 */
	@Test
	public void graphConnectsEachRegressionCurveAndNotTheTargetPoints() throws Exception {
		CSVSource source = new CSVSource(new StringReader("1, 2\n2, 4\n3, 6\n4, 8\n"));
		GraphingRegressionEvaluator evaluator = new GraphingRegressionEvaluator(new PolynomialRegression(1), source, null);
		// Three evaluations of the y = 2x data give three curves to plot beside the target points;
		// { 2, 0 } fits them exactly.
		evaluator.getFitness(new double[] { 2, 0 });
		evaluator.getFitness(new double[] { 1, 1 });
		evaluator.getFitness(new double[] { 3, -1 });

		final Map<Integer, Boolean> connected = new HashMap<Integer, Boolean>();
		final Map<Integer, Boolean> connectedWhenPlotted = new HashMap<Integer, Boolean>();
		Plot recorder = new Plot("Top regressions") {
			@Override
			public void setConnected(boolean flag, int id) {
				connected.put(id, flag);
				super.setConnected(flag, id);
			}

			@Override
			public void plotPoint(double x, double y, int id) {
				// Keeps the flag in force for this id when its point is drawn; null means
				// setConnected was never called for that id.
				connectedWhenPlotted.put(id, connected.get(id));
				super.plotPoint(x, y, id);
			}
		};
		// Reflection puts the recorder in place of the private graph, so updateGraph draws into
		// it.
		Field graph = GraphingRegressionEvaluator.class.getDeclaredField("graph");
		graph.setAccessible(true);
		graph.set(evaluator, recorder);
		evaluator.updateGraph();

		assertEquals(new TreeSet<Integer>(Arrays.asList(0, 1, 2, 3)), connectedWhenPlotted.keySet());
		assertFalse(connected.get(0));
		assertEquals(Boolean.FALSE, connectedWhenPlotted.get(0));
		for (int id = 1; id <= 3; id++) {
			assertEquals("data set " + id, Boolean.TRUE, connectedWhenPlotted.get(id));
		}
	}

	/**
	 * Both points share x = 1; the timeout turns an updateGraph that never returns into a failure.
	 */
	@Test(timeout = 10000)
	public void graphOfTestPointsThatShareOneXEnds() throws Exception {
		CSVSource source = new CSVSource(new StringReader("1, 2\n1, 4\n"));
		GraphingRegressionEvaluator evaluator = new GraphingRegressionEvaluator(new PolynomialRegression(1), source, null);
		evaluator.getFitness(new double[] { 3, 0 });
		evaluator.updateGraph();
	}
}
