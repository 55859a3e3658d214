/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.gui;

import java.awt.Dimension;
import java.util.ArrayList;

/**
 * A layer of a {@link DisplaySurface}.
 */
public interface Displayable {
    /** Draws the layer over the surface's current width and height. */
    void drawDisplay(SimGraphics g);

    /** Information about the layer; not shown by this stand-in. */
    ArrayList<?> getDisplayableInfo();

    /** Called with view events; this stand-in sends none. */
    void viewEventPerformed(ViewEvent evt);

    /** The size the layer would like; the surface's window fits the largest layer. */
    Dimension getSize();
}
