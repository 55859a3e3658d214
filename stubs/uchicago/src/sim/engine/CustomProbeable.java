/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.engine;

/**
 * An object whose probe window lists the named properties, each read through its getter
 * (property "Fitness" is read with getFitness()).
 */
public interface CustomProbeable {
    String[] getProbedProperties();
}
