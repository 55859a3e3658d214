package org.valvirel.clustering;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

/**
 * TurnStar as its main builds it: 1000 points, the block differences of the sorted distances
 * printed, the points drawn.
 */
public class TurnStarTest {

	/**
	 * One line per block of 8 sorted distances from the first point: the differences taken three
	 * times pairwise, ((d0 - d1) - (d2 - d3)) - ((d4 - d5) - (d6 - d7)); every point is painted
	 * blue where it lies in [-1, 1] x [-1, 1].
	 */
	@Test
	public void printsTheBlockDifferencesOfTheSortedDistancesAndDrawsThePoints() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream standardOutput = System.out;
		System.setOut(new PrintStream(printed, true));
		TurnStar turnStar;
		try {
			turnStar = new TurnStar(1000);
		} finally {
			System.setOut(standardOutput);
		}
		// The points are private: read them to check the printed figures.
		Field field = TurnStar.class.getDeclaredField("points");
		field.setAccessible(true);
		double[][] points = (double[][]) field.get(turnStar);
		assertEquals(1000, points.length);

		double[] distances = new double[points.length];
		for (int j = 0; j < points.length; j++) {
			distances[j] = Math.hypot(points[0][0] - points[j][0], points[0][1] - points[j][1]);
		}
		Arrays.sort(distances);
		String[] lines = printed.toString().trim().split("\\R");
		assertEquals(125, lines.length);
		for (int block = 0; block < lines.length; block++) {
			double[] d = Arrays.copyOfRange(distances, 8 * block, 8 * block + 8);
			double expected = ((d[0] - d[1]) - (d[2] - d[3])) - ((d[4] - d[5]) - (d[6] - d[7]));
			assertEquals("block " + block, expected, Double.parseDouble(lines[block]), 1e-12);
		}

		turnStar.setSize(600, 600);
		BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
		turnStar.paint(image.getGraphics());
		for (double[] point : points) {
			int x = (int) ((point[0] + 1) / 2 * 600);
			int y = (int) ((point[1] + 1) / 2 * 600);
			assertEquals(Arrays.toString(point), 0x0000FF, image.getRGB(x, y) & 0xFFFFFF);
		}
	}
}
