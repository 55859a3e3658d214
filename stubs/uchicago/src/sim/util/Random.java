/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.util;

import java.util.Date;

import cern.jet.random.Normal;
import cern.jet.random.Uniform;
import cern.jet.random.engine.MersenneTwister;
import cern.jet.random.engine.RandomEngine;

/**
 * The shared random distributions, all drawing on one Mersenne Twister seeded from the clock.
 * Each is null until created.
 */
public final class Random {
    private static final RandomEngine ENGINE = new MersenneTwister(new Date());

    /** Uniform on [0, 1), set by {@link #createUniform()}. */
    public static Uniform uniform;

    /** Set by {@link #createNormal(double, double)}. */
    public static Normal normal;

    private Random() {
    }

    public static void createUniform() {
        uniform = new Uniform(0.0, 1.0, ENGINE);
    }

    public static void createNormal(double mean, double standardDeviation) {
        normal = new Normal(mean, standardDeviation, ENGINE);
    }
}
