/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.space;

/**
 * A two dimensional grid of cells.
 */
public class Object2DGrid {
    protected final int xSize;
    protected final int ySize;

    public Object2DGrid(int xSize, int ySize) {
        this.xSize = xSize;
        this.ySize = ySize;
    }
}
