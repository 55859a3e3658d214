/*
 * Generates random 2-D points by rejection sampling, prints a difference measure for blocks of
 * sorted distances from one point, and draws the points on a Swing panel. The constructor fills
 * points before findClusters reads them, and paintComponent reads the same array later.
 * findClusters sorts the distances from point 0 to every point, then reduces each block of eight
 * sorted distances to one printed value.
 */
package org.valvirel.clustering;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.valvirel.pso.Range;
import org.valvirel.pso.SwarmDisplay2D;
import org.valvirel.pso.VectorMath;

public class TurnStar extends JPanel
{
	private static final int POINT_RADIUS = 3;
	/**
	 * Orders distances in ascending order, so after sorting the point itself comes first at
	 * distance zero.
	 */
	private class Distance implements Comparable<Distance>
	{
		public int toPoint;
		public double distance;
		public Distance(int toPoint, double distance)
		{
			this.toPoint = toPoint;
			this.distance = distance;
		}
		@Override
		public int compareTo(Distance o) {
			if (o.distance > distance)
				return -1;
			else if (o.distance < distance)
				return 1;
			else
				return 0;
		}
	}
	/**
	 * Data bounds of the generated coordinates; paintComponent maps them onto the panel's pixel
	 * area.
	 */
	private Range[] extents = { new Range(-1.0, 1.0), new Range(-1.0, 1.0) };

	private double[][] points;
	
	public TurnStar(int numPoints)
	{
		generatePoints(numPoints);
		findClusters();
	}

	private void findClusters() {
		boolean[] processed = new boolean[points.length];
		
		int n = 3;
		// With n = 3 the block holds 8 values, and three halving passes reduce it to one.
		int blockSize = (int)Math.pow(2.0, n);
		
		for (int i = 0; i < 1; i++)
		{
			if (!processed[i])
			{
				// Sort distances from the current point to all other points.
				Distance[] distances = new Distance[points.length];
				for (int j = 0; j < points.length; j++)
				{
					distances[j] = new Distance(j, 
							VectorMath.length(
								VectorMath.subtract(points[i], new double[][] { points[j] })));
				}
				Arrays.sort(distances);
				
				// Each block reads indexes j to j+7; 1000 points give 125 full blocks.
				for (int j = 0; j < points.length; j += blockSize)
				{
					double[] derivatives = new double[blockSize];
					int stopPoint = blockSize / 2;
					for (int k = 0; k < blockSize; k++)
					{
						derivatives[k] = distances[j + k].distance;
					}
					// For distances d0..d7, pass one gives d0-d1, d2-d3, d4-d5 and d6-d7, and pass
					// two gives (d0-d1)-(d2-d3) and (d4-d5)-(d6-d7). Pass three subtracts those
					// two.
					for (int pass = 0; pass < n; pass++)
					{
						for (int k = 0; k < stopPoint; k++)
						{
							// Writing in place works because the write index k is never greater
							// than the read index 2k.
							derivatives[k] = derivatives[2 * k] - derivatives[2 * k + 1];
						}
						stopPoint = stopPoint / 2;
					}
					System.out.println(derivatives[0]);
				}
			}
		}
	}
	public static void main(String[] args)
	{
		JFrame frame = new JFrame();
		frame.setSize(600, 600);
		frame.getContentPane().add(new TurnStar(1000));
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	
	@Override
	public void paintComponent(Graphics g)
	{
		Range[] viewArea = { new Range(0.0, getWidth()), new Range(0.0, getHeight()) };
		g.setColor(Color.BLUE);
		for (double[] point : points)
		{
			double[] screenPoint = SwarmDisplay2D.convert(extents, point, viewArea);
			
			// Fills a 7-pixel circle centred on the converted point.
			g.fillOval((int)screenPoint[0] - POINT_RADIUS, (int)screenPoint[1] - POINT_RADIUS, 
					POINT_RADIUS * 2 + 1, POINT_RADIUS * 2 + 1);
		}
	}
	
	private void generatePoints(int numPoints) {
		points = new double[numPoints][2];

		// Select the points in a turn star pattern
		int pointsGenerated = 0;
		while (pointsGenerated < numPoints)
		{
			double x = Math.random() * 2.0 - 1.0;
			double y = Math.random() * 2.0 - 1.0;
			double height = Math.random() * 2.0 - 1.0;
			
			// Keeps a point only when the random height exceeds both sine ridges; other samples
			// are discarded and redrawn.
			if (height > Math.sin(3.0 * Math.PI * x) && height > Math.sin(3.0 * Math.PI * y))
			{
				points[pointsGenerated][0] = x;
				points[pointsGenerated][1] = y;
				pointsGenerated++;
			}
		}
	}
}
