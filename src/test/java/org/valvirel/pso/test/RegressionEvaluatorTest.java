/*
 * Checks that RegressionEvaluator scores candidate constants by how closely a PolynomialRegression
 * using them reproduces the CSVSource values.
 */
package org.valvirel.pso.test;

import java.io.IOException;
import java.io.StringReader;

import junit.framework.TestCase;

import org.valvirel.pso.CSVSource;
import org.valvirel.pso.PolynomialRegression;
import org.valvirel.pso.RegressionEvaluator;

public class RegressionEvaluatorTest extends TestCase
{
	public RegressionEvaluatorTest()
	{
		super("RegressionEvaluator");
	}
	
	public void testRegressionEvaluator() throws IOException
	{
		// Get all data points
		StringBuffer csv = new StringBuffer();
		csv.append("1, 1\n");
		csv.append("2, 1\n");
		csv.append("3, 1\n");
		CSVSource source = new CSVSource(new StringReader(csv.toString()));
		
		// Evaluate the fitness of 0, 1, and 2 for the x^0 function
		PolynomialRegression regression = new PolynomialRegression(0);
		RegressionEvaluator evaluator = 
			new RegressionEvaluator(regression, source);
		
		// A degree-0 polynomial with constant c predicts c at every x. So c=0 and c=2 each miss
		// all three values of 1 by 1, giving -sqrt(1+1+1), while c=1 matches exactly and scores 0.
		assertEquals(-Math.sqrt(3), evaluator.getFitness(new double[]{0}), 0.0001);
		assertEquals(0, evaluator.getFitness(new double[]{1}), 0.0001);
		assertEquals(-Math.sqrt(3), evaluator.getFitness(new double[]{2}), 0.0001);
	}
}
