/*
 * Drives one Intersection through a full cycle with incrementTime. After each step it checks which
 * of the two roads may proceed and the times till red and till green.
 */
package org.valvirel.pso.traffic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The phases of an intersection: all red, then each sequence's green in turn, with an all-red
 * period between them.
 */
public class IntersectionTest {

	@Test
	public void phasesGiveTheTimeTillRedAndTillGreen() {
		Intersection intersection = new Intersection();
		Road north = new Road();
		Road east = new Road();
		intersection.addRoad(0, north, new Road());
		intersection.addRoad(1, east, new Road());
		intersection.setAllRedTime(4);
		intersection.setGreenTime(1, 20);

		// It starts in the all-red period before sequence 1's green.
		assertPhase(intersection, north, east, false, false, 0, 4);
		intersection.incrementTime(1);
		assertPhase(intersection, north, east, false, false, 0, 3);
		// 1 + 3 = 4 ends the all-red period, and sequence 1, which holds east, turns green.
		intersection.incrementTime(3);
		assertEquals(1, intersection.getCurrSeqNum());
		assertPhase(intersection, north, east, false, true, 20, 0);
		intersection.incrementTime(15);
		assertPhase(intersection, north, east, false, true, 5, 0);
		// 15 + 5 = 20 uses up the green, and a new 4-second all-red period starts.
		intersection.incrementTime(5);
		assertPhase(intersection, north, east, false, false, 0, 4);
		// Fractional steps count too: 4 - 2.5 leaves 1.5.
		intersection.incrementTime(2.5);
		assertPhase(intersection, north, east, false, false, 0, 1.5);
		// The cycle returns to sequence 0, whose green time was never set, so its time till red is
		// DEFAULT_GREEN_TIME.
		intersection.incrementTime(1.5);
		assertEquals(0, intersection.getCurrSeqNum());
		assertPhase(intersection, north, east, true, false, Intersection.DEFAULT_GREEN_TIME, 0);
	}

	private static void assertPhase(Intersection intersection, Road north, Road east, boolean northGoes,
			boolean eastGoes, double timeTilRed, double timeTilGreen) {
		assertEquals(northGoes, intersection.canProceed(north));
		assertEquals(eastGoes, intersection.canProceed(east));
		assertEquals(timeTilRed, intersection.getTimeTilRed(), 1e-12);
		assertEquals(timeTilGreen, intersection.getTimeTilGreen(), 1e-12);
	}
}
