/*
 * Checks RegressionHeuristic's helpers on coefficient arrays ordered lowest power first:
 * evaluation, differentiation, the local maximum of one polynomial, and the peak of a surface
 * fitted to sampled points. Vector results go through VectorMath.distance, so a distance within
 * EPSILON means every element agrees within EPSILON.
 */
package org.valvirel.pso.test;

import junit.framework.TestCase;

import org.valvirel.pso.RegressionHeuristic;
import org.valvirel.pso.VectorMath;

public class RegressionHeuristicTest extends TestCase 
{
	/** The maximum allowable decimal-precision error */
	private static double EPSILON = 0.00001;
	
	public RegressionHeuristicTest(String name)
	{
		super(name);
	}
	

	public void testEvaluate()
	{
		double[] cubic = {5, -1, -4, 8};		// 8x^3 - 4x^2 - 1x + 5
		
		assertEquals(5, RegressionHeuristic.evaluate(cubic, 0), EPSILON);
		// 5 - 1(2) - 4(4) + 8(8) = 51.
		assertEquals(8*8 - 4*4 - 1*2 + 5, RegressionHeuristic.evaluate(
										cubic, 2), EPSILON);
	}
	
	
	public void testGetDerivative()
	{
		double[] cubic = {5, -1, -4, 8};		// 8x^3 - 4x^2 - 1x + 5
		double[] quadratic = {3, 4, 5};			// 5x^2 + 4x + 3
		// The coefficient at index i, times i, moves to index i-1: -1, -4*2 = -8 and 8*3 = 24.
		double[] cubicExpected = {-1, -8, 24};
		double[] quadraticExpected = {4, 10};
		
		assertEquals(0, VectorMath.distance(cubicExpected, 
				RegressionHeuristic.getDerivative(cubic)), EPSILON);
		
		assertEquals(0, VectorMath.distance(quadraticExpected, 
				RegressionHeuristic.getDerivative(quadratic)), EPSILON);
	}
	
	
	public void testFindMaximum()
	{
		// To find the expected maxima below,
		// graph them and search visually
		double[] quadratic = {3, 4, -5};		// -5x^2 + 4x + 3
		double[] cubic = {5, -1, -4, 8};	// 8x^3 - 4x^2 - 1x + 5
		// -10x + 4 = 0 gives 0.4. For the cubic, 24x^2 - 8x - 1 = 0 has roots (8 ± sqrt(160))/48,
		// and with a positive leading coefficient the smaller root, about -0.09686, is the
		// maximum.
		double quadraticMaximum = 0.4;
		double cubicMaximum = -0.09686;
		
		// Tests finding local maxima
		assertEquals(quadraticMaximum, 
				RegressionHeuristic.findMaximum(quadratic), EPSILON);
		assertEquals(cubicMaximum, RegressionHeuristic.findMaximum(cubic), EPSILON);
		
		// Test with no maxima which should return NaN for x
		double[] quadNoMax = {3, 4, 5};
		// An upward parabola has only a minimum, and x^3 has zero slope only at an inflection
		// point, so neither has a local maximum.
		double[] cubicNoLocalMax = {0,0,0,1};
		assertTrue(Double.isNaN(RegressionHeuristic.findMaximum(quadNoMax)));
		assertTrue(Double.isNaN(RegressionHeuristic.findMaximum(cubicNoLocalMax)));
	}
	
	public void testFindSurfaceMaximum1D()
	{
		// Basic test 
		double[] xFunc = {5, 4, -3};
		double[][] points = {{1,},{2},{3}};
		double[] values = new double[points.length];
		for(int i = 0; i < points.length; i++)
		{
			values[i] = RegressionHeuristic.evaluate(xFunc, points[i][0]);
		}
				
		// -3x^2 + 4x + 5 peaks where -6x + 4 = 0, at x = 2/3.
		double[] expectedPeak = {0.666667};
		assertEquals(0, VectorMath.distance(expectedPeak, 
				RegressionHeuristic.findSurfaceMaximum(2, points, values)), EPSILON);
	}
	
	public void testFindSurfaceMaximum3D()
	{
		// Basic 3D test
		double[] xFunc = {5, 4, -3};
		double[] yFunc = {12, -5, -1};
		double[] zFunc = {-6,23,-8};
		double[][] points = {{1,2,3},{6,-1,5},{3,6,1},{9,8,7},
				{-5,-5,-5}, {-2,3,-3}, {9,5,1}, {18,5,4}};
		double[] values = new double[points.length];
		for(int i = 0; i < points.length; i++)
		{
			// Each value is a sum of three separate quadratics, so each peak coordinate is that
			// quadratic's own vertex: 4/6, -5/2 and 23/16.
			values[i] = RegressionHeuristic.evaluate(xFunc, points[i][0]) +
						RegressionHeuristic.evaluate(yFunc, points[i][1]) +
						RegressionHeuristic.evaluate(zFunc, points[i][2]);
		}
		
		// x = 0.666667
		// y = -2.5
		// z = 1.4375
		double[] expectedPeak = {0.666667, -2.5, 1.4375};
		assertEquals(0, VectorMath.distance(expectedPeak, 
				RegressionHeuristic.findSurfaceMaximum(2, points, values)), EPSILON);
	}
	
	
	public void testOverfit()
	{
		// The optimal solution should be 0 since this is the only
		// local maximum.
		double[] xFunc = {0, 0, -1};
		double[][] points = {{-3},{-2},{1},{5}};
		double[] fitnesses = new double[points.length];
		for(int i = 0; i < points.length; i++)
		{
			fitnesses[i] = RegressionHeuristic.evaluate(xFunc, points[i][0]);
		}
		
		// The samples give -9, -4, -1 and -25, none at the vertex, so the peak at 0 has to come
		// from the fitted curve.
		double[] expectedPeak = {0};
		assertEquals(0, VectorMath.distance(expectedPeak, 
			RegressionHeuristic.findSurfaceMaximum(2, points, fitnesses)), EPSILON);
	}
}
