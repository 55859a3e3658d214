/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.gui;

/**
 * An object that draws itself with a {@link SimGraphics}.
 */
public interface Drawable {
    void draw(SimGraphics g);
}
