/*
 * Checks the quad-tree against brute-force answers. One test runs TestTree.main with System.out
 * redirected and looks for its two PASSED lines. The grid test fills a BranchNode with the integer
 * points of a cube and compares NearestPointQuery and getAllLeafNodesNear with sets built from
 * VectorMath.distance. The removal test deletes half of a seeded random tree through each leaf's
 * parent, checks the answers, adds the leaves back and checks that refused points leave the tree
 * as it was.
 */
package org.valvirel.pso.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;

import org.junit.Test;
import org.valvirel.pso.BranchNode;
import org.valvirel.pso.LeafNode;
import org.valvirel.pso.NearestPointQuery;
import org.valvirel.pso.Range;
import org.valvirel.pso.VectorMath;

/**
 * The quad-tree's answers against brute force, and TestTree's own checks.
 */
public class TreeTest {

	@Test
	public void testTreePassesItsClosestPointAndWithinRadiusChecks() {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PrintStream standardOutput = System.out;
		// Output is captured from here on, and the finally block restores System.out even if main
		// throws.
		System.setOut(new PrintStream(output, true));
		try {
			TestTree.main(new String[0]);
		} finally {
			System.setOut(standardOutput);
		}
		// \R matches any line break, so the lines are found whatever line ending println writes.
		List<String> lines = Arrays.asList(output.toString().split("\\R"));
		assertTrue(output.toString(), lines.contains("Testing closest point: PASSED"));
		assertTrue(output.toString(), lines.contains("Testing particles within radius: PASSED"));
	}

	/**
	 * On a 3-dimensional grid, whose points share coordinates and lie on the cells' edges and the
	 * extents' limits: NearestPointQuery yields every point once, in order of distance, and
	 * getAllLeafNodesNear gives the points at most the radius away (distance == radius included),
	 * from the root and from a branch deep in the tree.
	 */
	@Test(timeout = 30000)
	public void nearestPointsAndPointsWithinRadiusMatchBruteForce() {
		Set<LeafNode> points = new HashSet<LeafNode>();
		// Each coordinate of the 5 x 5 x 5 grid runs 0..4, so points lie on the extents' limits.
		BranchNode root = new BranchNode(new Range[] { new Range(0, 4), new Range(0, 4), new Range(0, 4) });
		for (int x = 0; x <= 4; x++) {
			for (int y = 0; y <= 4; y++) {
				for (int z = 0; z <= 4; z++) {
					points.add(new LeafNode(new double[] { x, y, z }));
					root.add(new double[] { x, y, z });
					root.add(new double[] { x, y, z });
				}
			}
		}
		assertEquals(points, root.getAllLeafNodes());

		// The last target lies outside the extents, and { 1.5, 3.25, 0.5 } lies between grid
		// points.
		double[][] targets = { { 3, 3, 3 }, { 2, 2, 2 }, { 0, 4, 1 }, { 1.5, 3.25, 0.5 }, { -1, 5, 2 } };
		for (double[] target : targets) {
			NearestPointQuery query = new NearestPointQuery(target, root);
			Set<LeafNode> yielded = new HashSet<LeafNode>();
			double lastDistance = 0;
			while (query.hasNext()) {
				LeafNode next = query.next();
				double distance = VectorMath.distance(target, next.getPoint());
				assertTrue(Arrays.toString(target), distance >= lastDistance);
				lastDistance = distance;
				assertTrue(yielded.add(next));
			}
			assertEquals(points, yielded);
			try {
				query.next();
				fail("a query past its last point");
			} catch (NoSuchElementException expected) {
			}

			// The nearest leaf's parent is a branch below the root; a search from it must still
			// reach points outside its own cell.
			BranchNode deepBranch = new NearestPointQuery(target, root).next().getParent();
			for (double radius : new double[] { 0, 1, 2, 2.5, 10 }) {
				Set<LeafNode> within = new HashSet<LeafNode>();
				for (LeafNode point : points) {
					// <= keeps points exactly at the radius: for { 3, 3, 3 } and radius 1 that is
					// the point and its six neighbours, 7 in all. Radius 10 exceeds every distance
					// here, so it takes all 125 points.
					if (VectorMath.distance(target, point.getPoint()) <= radius) {
						within.add(point);
					}
				}
				String where = Arrays.toString(target) + " radius " + radius;
				assertEquals(where, within, root.getAllLeafNodesNear(target, radius));
				assertEquals(where, within, deepBranch.getAllLeafNodesNear(target, radius));
			}
		}
	}

	/**
	 * Removing points as TreeDisplay does (from their parent) leaves the tree answering for the
	 * remaining points, and they can be added again; points outside the extents or of the wrong
	 * dimensions are refused.
	 */
	@Test
	public void removedPointsLeaveTheTreeAndOthersAreRefused() {
		// A fixed seed keeps the 400 points, and so the half removed, the same on every run.
		Random random = new Random(3);
		BranchNode root = new BranchNode(new Range[] { new Range(-5, 5), new Range(-5, 5) });
		for (int i = 0; i < 400; i++) {
			root.add(new double[] { random.nextDouble() * 10 - 5, random.nextDouble() * 10 - 5 });
		}
		Set<LeafNode> remaining = new HashSet<LeafNode>(root.getAllLeafNodes());
		Set<LeafNode> removed = new HashSet<LeafNode>();
		int i = 0;
		for (LeafNode point : root.getAllLeafNodes()) {
			// Removes every other leaf, starting with the first.
			if (i++ % 2 == 0) {
				BranchNode parent = point.getParent();
				assertTrue(parent.remove(point));
				assertNull(point.getParent());
				assertFalse(parent.remove(point));
				remaining.remove(point);
				removed.add(point);
			}
		}
		assertEquals(remaining, root.getAllLeafNodes());
		for (LeafNode point : removed) {
			double[] target = point.getPoint();
			double nearest = Double.POSITIVE_INFINITY;
			Set<LeafNode> within = new HashSet<LeafNode>();
			for (LeafNode other : remaining) {
				double distance = VectorMath.distance(target, other.getPoint());
				nearest = Math.min(nearest, distance);
				if (distance <= 1) {
					within.add(other);
				}
			}
			// Delta 0: the query must give exactly the brute-force nearest distance, and the
			// removed point is no longer in the tree.
			assertEquals(nearest, VectorMath.distance(target, new NearestPointQuery(target, root).next().getPoint()), 0);
			assertEquals(within, root.getAllLeafNodesNear(target, 1));
		}
		for (LeafNode point : removed) {
			root.add(point);
		}
		remaining.addAll(removed);
		assertEquals(remaining, root.getAllLeafNodes());

		// The first two lie outside the ±5 extents; the others have 3 and 1 coordinates where the
		// tree has 2.
		double[][] refused = { { 5.5, 0 }, { 0, -6 }, { 0, 0, 0 }, { 1 } };
		for (double[] point : refused) {
			try {
				root.add(point);
				fail("added " + Arrays.toString(point));
			} catch (IllegalArgumentException expected) {
			}
		}
		try {
			root.getAllLeafNodesNear(new double[] { 0, 0, 0 }, 1);
			fail("searched near a point of 3 dimensions");
		} catch (IllegalArgumentException expected) {
		}
		assertEquals(remaining, root.getAllLeafNodes());
	}
}
