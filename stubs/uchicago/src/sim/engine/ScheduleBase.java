/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.engine;

/**
 * What every schedule shares: the order an action takes within its tick.
 */
public abstract class ScheduleBase {
    /** Run the action after the tick's other actions. */
    public static final int LAST = 1;
}
