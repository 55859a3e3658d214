/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.engine;

/**
 * Something a {@link Schedule} does at a tick.
 */
public abstract class BasicAction {
    public abstract void execute();
}
