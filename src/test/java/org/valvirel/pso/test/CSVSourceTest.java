/*
 * Checks that CSVSource turns text rows into test points and values. Each row's leading columns
 * form a point, and its last column is the value that calculate returns for that point.
 */
package org.valvirel.pso.test;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;

import junit.framework.TestCase;

import org.valvirel.pso.CSVSource;

public class CSVSourceTest extends TestCase
{
	private static final double[][] EXPECTED_TEST_POINTS = 
		{{1,1},{2,1},{1,2},{2,2}};
	/**
	 * Each expected value is the last column of the matching data row, which here equals the sum
	 * of its coordinates, e.g. {2,1} gives 3.
	 */
	private static final double[] EXPECTED_RESULTS = 
		{2,3,3,4};
	

	public CSVSourceTest()
	{
		super("CSVSource");
	}
	
	public void testGetTestPoints() throws IOException
	{
		CSVSource source = createCSVSource();
		
		double[][] testPoints = source.getTestPoints();
		assertEquals(EXPECTED_TEST_POINTS.length, testPoints.length);
		
		// Ensure all test points are what they should be
		for(int i = 0; i < EXPECTED_TEST_POINTS.length; i++)
		{
			assertTrue(Arrays.equals(EXPECTED_TEST_POINTS[i], 
					testPoints[i]));
		}
	}
	
	public void testCalculate() throws IOException
	{
		CSVSource source = createCSVSource();
				
		// Ensures that the expected values are found
		for(int i = 0; i < EXPECTED_TEST_POINTS.length; i++)
		{
			assertEquals(EXPECTED_RESULTS[i], 
					source.calculate(EXPECTED_TEST_POINTS[i]), 0.00001);
		}
	}
	
	private CSVSource createCSVSource() throws IOException
	{
		// Creates a CSV source with a readable set of data to read
		StringBuffer data = new StringBuffer();
		data.append("1, 1, 2\n");
		data.append("2, 1, 3\n");
		// The comment row and the whitespace-only row are not data, so exactly four points must
		// come back, in the order of the remaining rows.
		data.append("  #This is ignored\n");
		data.append("  \n");
		data.append("1, 2, 3\n");
		data.append("2, 2, 4\n");
	
		return new CSVSource(new StringReader(data.toString()));
	}
}
