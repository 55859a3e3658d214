/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.gui;

import java.util.ArrayList;

/**
 * A layer whose objects can be found by a click on the surface.
 */
public interface Probeable {
    /** The objects at pixel (x, y) of the surface. */
    ArrayList<?> getObjectsAt(int x, int y);

    /** Called when an object is dragged to pixel (x, y); this stand-in never drags. */
    void setMoveableXY(Moveable moveable, int x, int y);
}
