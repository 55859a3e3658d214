/*
 * Checks that PolynomialRegression keeps degree plus one constants and evaluates them with the
 * highest power first.
 */
package org.valvirel.pso.test;

import junit.framework.TestCase;

import org.valvirel.pso.PolynomialRegression;

public class PolynomialRegressionTest extends TestCase
{
	public PolynomialRegressionTest() 
	{
		super("PolynomialRegression");
	}
	
	public void testGetNumConstants()
	{
		PolynomialRegression polyReg = new PolynomialRegression(5);
		assertEquals(6, polyReg.getNumConstants());
	}
	
	public void testCalculate()
	{
		PolynomialRegression polyReg = new PolynomialRegression(3);
		
		// Test with all zeroes
		polyReg.setConstants(new double[] {0,0,0,0});
		assertEquals(0, polyReg.calculate(new double[]{-100}), 0.00001);
		assertEquals(0, polyReg.calculate(new double[]{10}), 0.00001);
		
		// Test with arbitrary non-zero values
		polyReg.setConstants(new double[] {4, -3, 2, -1});
		// With constants {4,-3,2,-1} at x=-2: 4(-8) - 3(4) + 2(-2) - 1 = -49, and at x=3: 108 - 27
		// + 6 - 1 = 86.
		assertEquals(-49, polyReg.calculate(new double[]{-2}), 0.00001);
		assertEquals(86, polyReg.calculate(new double[]{3}), 0.00001);
	}
}
