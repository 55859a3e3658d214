package org.valvirel.pso.test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import org.valvirel.pso.Swarm;

public class SwarmTest extends TestCase
{
	public SwarmTest()
	{
		super("SwarmTest");
	}
	
	public void testFindParetoFronts()
	{
		// Generates a set of points in a 2 - dimensional hypercube
		int numToTest = 100;
		int objectives = 2;
		ArrayList<double[]> testPoints = new ArrayList<double[]>(numToTest);
		for(int i = 0; i < numToTest; i++)
		{
			double[] temp = new double[objectives];
			for(int j = 0; j < objectives; j++)
			{
				temp[j] = Math.random();
			}
			testPoints.add(temp);
		}
		
		// Get the resulting fronts
		double[] outer;
		double[] inner;
		List<Collection<double[]>> paretoFronts = Swarm.findParetoFronts(testPoints);
		
		// Iterate through each front to ensure the following:
		// - A point for objective p cannot dominate other points in the same front
		// - For any front f, front g; p in  f, q in g, objective i,j
		//   - if f < g: compareDomination(p,q) <= 0
		//   - if f > g: compareDomination(p,q) >= 0
		//   - if f == g: compareDomination(p,q) == 0
		for(int i = 0; i < paretoFronts.size(); i++)
		{
			for(Iterator<double[]> outerIterator = paretoFronts.get(i).iterator();
				outerIterator.hasNext();)
			{
				outer = outerIterator.next();
				for(int j = 0; j < paretoFronts.size(); j++)
				{
					for(Iterator<double[]> innerIterator = paretoFronts.get(j).iterator();
						innerIterator.hasNext();)
					{
						inner = innerIterator.next();

						// Check the sign of the method
						int domination = Swarm.compareDomination(outer, inner);
						if(i < j)
						{
							// outer must be superior or equivalent (0)
							assertTrue(domination <= 0);
						}
						else if(i > j)
						{
							// inner is superior or equivalent (0)
							assertTrue(domination >= 0);
						}
						else
						{
							// They must be equivalent
							assertTrue(domination == 0);
						}
					}
				}
			}
		}
	}
	
	
	public void testDomination()
	{
		double[] basePoint = {0, 0, 0};
		double[] topRight = {1, 1, 1};
		double[] topLeft = {-1, 1, 0};
		double[] bottomRight = {1, -1, 0};
		double[] bottomLeft = {-1, -1, 0};
		double[] frontBottomLeft = {-1,-1,-1};
		
		
		/** 
		 * Ensure compareDomination works
		 */
		// positive cases; this point is better than the others in both objectives
		assertTrue(Swarm.compareDomination(basePoint, topRight) > 0);
		assertTrue(Swarm.compareDomination(topRight, basePoint) < 0);
		
		// 0 cases; trade-offs between objectives
		assertEquals(0, Swarm.compareDomination(basePoint, topLeft));
		assertEquals(0, Swarm.compareDomination(basePoint, bottomRight));
		// 0 case; equivalent
		assertEquals(0, Swarm.compareDomination(basePoint, basePoint));
		
		// negative cases; basePoint is worse
		assertTrue(Swarm.compareDomination(basePoint, bottomLeft) < 0);
		assertTrue(Swarm.compareDomination(basePoint, frontBottomLeft) < 0);
		
		
		/**
		 * Ensure dominates works
		 */
		assertTrue(Swarm.dominates(topRight, basePoint));
		assertTrue(!Swarm.dominates(basePoint, topRight));
		// trade-offs do not dominate
		assertTrue(!Swarm.dominates(basePoint, topLeft));
		assertTrue(!Swarm.dominates(topLeft, basePoint));
		// equivalent points do not dominate
		assertTrue(!Swarm.dominates(basePoint, basePoint));
	}
}
