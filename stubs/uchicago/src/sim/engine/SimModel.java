/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.engine;

/**
 * A simulation model as the controller, charts and display surfaces see it.
 */
public interface SimModel {
    String[] getInitParam();

    void setup();

    void begin();

    String getName();

    /** The tick being run: 1.0 in the first tick. */
    double getTickCount();
}
