/*
 * Declares a two-dimensional object grid whose width and height go straight to the grid library.
 */
package peaks;

import uchicago.src.sim.space.Object2DGrid;

public class PSOSpace extends Object2DGrid {
	public PSOSpace(int x, int y) {
		super(x, y);
	}
}
