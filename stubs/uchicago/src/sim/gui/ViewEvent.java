/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.gui;

/**
 * A change to the view of a display surface. The project only names the type.
 */
public class ViewEvent {
}
