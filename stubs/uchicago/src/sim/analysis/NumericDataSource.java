/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.analysis;

/**
 * A number a {@link DataRecorder} records in each row.
 */
public interface NumericDataSource {
    double execute();
}
