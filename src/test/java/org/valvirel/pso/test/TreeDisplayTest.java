package org.valvirel.pso.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The interactive quad-tree driven as Swing would drive it, observed through its painting and
 * what it prints.
 */
public class TreeDisplayTest {

	private static final int BLUE = 0x0000FF;
	private static final int RED = 0xFF0000;
	private static final Pattern FOUND = Pattern.compile("Finding: \\d+ms \\((\\d+) node\\(s\\) found\\)");

	/**
	 * A click adds a point, a right click removes the nearest, a drag marks the points within the
	 * dragged radius (the one at the radius too), and "Add points" adds 1000.
	 */
	@Test(timeout = 30000)
	public void clicksDragsAndAddPointsChangeTheTree() {
		TreeDisplay display = new TreeDisplay();
		display.setSize(400, 400);
		// A click on the starting point adds nothing: the drag below finds one point there.
		click(display, 200, 200, MouseEvent.BUTTON1);
		assertEquals(BLUE, colourAt(paint(display), 200, 200));

		click(display, 100, 300, MouseEvent.BUTTON1);
		click(display, 300, 100, MouseEvent.BUTTON1);
		BufferedImage image = paint(display);
		assertEquals(BLUE, colourAt(image, 100, 300));
		assertEquals(BLUE, colourAt(image, 300, 100));

		click(display, 110, 290, MouseEvent.BUTTON3);
		image = paint(display);
		assertNotEquals(BLUE, colourAt(image, 100, 300));
		assertEquals(BLUE, colourAt(image, 300, 100));
		assertEquals(BLUE, colourAt(image, 200, 200));

		click(display, 200, 230, MouseEvent.BUTTON1);
		click(display, 200, 240, MouseEvent.BUTTON1);
		click(display, 200, 260, MouseEvent.BUTTON1);
		StringBuilder output = new StringBuilder();
		image = drag(display, 200, 200, 200, 240, output);
		assertEquals(3, found(output));
		assertEquals(RED, colourAt(image, 200, 200));
		assertEquals(RED, colourAt(image, 200, 230));
		assertEquals(RED, colourAt(image, 200, 240));
		assertNotEquals(RED, colourAt(image, 200, 260));
		assertNotEquals(RED, colourAt(image, 300, 100));
		display.mouseReleased(event(display, MouseEvent.MOUSE_RELEASED, 200, 240, MouseEvent.BUTTON1));

		printedBy(() -> display.actionPerformed(new ActionEvent(display, ActionEvent.ACTION_PERFORMED, "Add points")));
		output.setLength(0);
		drag(display, 0, 0, 400, 400, output);
		assertEquals(1005, found(output));
	}

	/** Right clicks on a tree that they have emptied remove nothing and throw nothing. */
	@Test(timeout = 30000)
	public void rightClicksOnAnEmptyTreeRemoveNothing() {
		TreeDisplay display = new TreeDisplay();
		display.setSize(400, 400);
		for (int i = 0; i < 3; i++)
			click(display, 200, 200, MouseEvent.BUTTON3);
		assertNotEquals(BLUE, colourAt(paint(display), 200, 200));
	}

	private static int found(CharSequence output) {
		Matcher matcher = FOUND.matcher(output);
		assertTrue(output.toString(), matcher.find());
		return Integer.parseInt(matcher.group(1));
	}

	private static MouseEvent event(TreeDisplay display, int id, int x, int y, int button) {
		return new MouseEvent(display, id, 0, 0, x, y, 1, false, button);
	}

	private static void click(TreeDisplay display, int x, int y, int button) {
		display.mousePressed(event(display, MouseEvent.MOUSE_PRESSED, x, y, button));
		display.mouseReleased(event(display, MouseEvent.MOUSE_RELEASED, x, y, button));
		display.mouseClicked(event(display, MouseEvent.MOUSE_CLICKED, x, y, button));
	}

	/** Presses at one point and drags to another, then paints, adding what was printed to output. */
	private static BufferedImage drag(TreeDisplay display, int fromX, int fromY, int toX, int toY, StringBuilder output) {
		display.mousePressed(event(display, MouseEvent.MOUSE_PRESSED, fromX, fromY, MouseEvent.BUTTON1));
		display.mouseDragged(event(display, MouseEvent.MOUSE_DRAGGED, toX, toY, MouseEvent.BUTTON1));
		BufferedImage[] image = new BufferedImage[1];
		output.append(printedBy(() -> image[0] = paint(display)));
		return image[0];
	}

	private static String printedBy(Runnable action) {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream standardOutput = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			action.run();
		} finally {
			System.setOut(standardOutput);
		}
		return printed.toString();
	}

	private static BufferedImage paint(TreeDisplay display) {
		BufferedImage image = new BufferedImage(display.getWidth(), display.getHeight(), BufferedImage.TYPE_INT_RGB);
		display.paint(image.getGraphics());
		return image;
	}

	private static int colourAt(BufferedImage image, int x, int y) {
		return image.getRGB(x, y) & 0xFFFFFF;
	}
}
