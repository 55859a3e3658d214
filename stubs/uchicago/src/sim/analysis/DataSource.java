/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.analysis;

/**
 * A value a {@link DataRecorder} records in each row, written as its string.
 */
public interface DataSource {
    Object execute();
}
