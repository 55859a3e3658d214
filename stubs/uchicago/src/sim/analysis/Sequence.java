/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.analysis;

/**
 * A value followed over time by an {@link OpenSequenceGraph}.
 */
public interface Sequence {
    /** The value to plot at the current tick. */
    double getSValue();
}
