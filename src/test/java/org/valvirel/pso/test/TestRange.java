/*
 * Checks that Range.intersection returns null for disjoint ranges, the shared span for overlapping
 * ones, and the inner range when one contains the other, in either order.
 */
package org.valvirel.pso.test;

import junit.framework.TestCase;

import org.valvirel.pso.Range;

public class TestRange extends TestCase 
{
	public TestRange()
	{
		super("TestRange");
	}
	
	public void testIntersection()
	{
		Range a = new Range(2,5);
		Range b = new Range(8,11);
		Range c = new Range(4,9);
		Range d = new Range(9,10);
		
		assertEquals(null, a.intersection(b));
		assertEquals(null, b.intersection(a));
		
		assertEquals(new Range(4,5), a.intersection(c));
		assertEquals(a.intersection(c), c.intersection(a));
		
		assertEquals(new Range(9,10), b.intersection(d));
		assertEquals(b.intersection(d), d.intersection(b));
	}
}
