package org.valvirel.pso.test;

import junit.framework.TestCase;

import org.valvirel.pso.MovingPeaks;
import org.valvirel.pso.Peak_Function_Custom;

import peaks.Peak_Function;

/**
 * Tests <code>Peak_Function_Custom</code> against
 * <code>Peak_Function</code>.
 */
public class Peak_Function_Custom_Test extends TestCase
{
	/** the number of tests to run */
	private static final int TESTS = 100000;

	/** the number of variables to use */
	private static final int VARIABLES = 1;
	
	/** The number of peaks to use */
	private static final int PEAKS = 1;
	
	public Peak_Function_Custom_Test(String name)
	{
		super(name);
	}
	
	public void testNormal()
	{
		MovingPeaks peaks = new MovingPeaks(PEAKS, VARIABLES);
		Peak_Function normal = peaks.pf;
		Peak_Function custom = new Peak_Function_Custom(1, 1, 0, 0);
		double minCoord = peaks.getMinCoordinate();
		double maxCoord = peaks.getMaxCoordinate();
		double range = maxCoord-minCoord;
		
		double[] testPoint = new double[VARIABLES];
		for(int i = 0; i < TESTS; i++)
		{
			// Generates a random test point
			for(int j = 0; j < testPoint.length; j++)
			{
				testPoint[j] = minCoord + Math.random()*range;
			}
						
			// Checks heights
			for(int j = 0; j < PEAKS; j++)
			{
				double normalHeight = normal.calculate(testPoint, j);
				double customHeight = custom.calculate(testPoint, j);
				
				assertEquals(normalHeight,
						customHeight, 0.000001);
			}				
			

			// Moves peaks around a bit as well
			peaks.eval_movpeaks(testPoint);
		}
	}
}
