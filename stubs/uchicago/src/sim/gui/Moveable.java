/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.gui;

/**
 * An object that can be dragged on a display surface. The project only names the type.
 */
public interface Moveable {
}
