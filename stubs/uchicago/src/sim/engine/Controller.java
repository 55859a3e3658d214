/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.engine;

/**
 * Runs a model: begins a run, runs its ticks one at a time and ends it, running the at-end
 * actions once. Each model has one, from {@link SimModelImpl#getController()}.
 */
public class Controller {
    private final SimModelImpl model;
    private int runCount;
    private Schedule schedule;
    private boolean begun;
    private boolean ended;
    private boolean stopRequested;

    Controller(SimModelImpl model) {
        this.model = model;
    }

    /** The number of the current run: 1 in the first, 0 before any run has begun. */
    public int getRunCount() {
        return runCount;
    }

    /** Begins a new run with the model's {@code begin()}; ends it at once if that stopped it. */
    void beginRun() {
        runCount++;
        ended = false;
        stopRequested = false;
        model.begin();
        schedule = model.getSchedule();
        if (schedule == null) {
            throw new IllegalStateException("The model's getSchedule() returned null after begin()");
        }
        begun = true;
        if (stopRequested) {
            endRun();
        }
    }

    /** Runs the next tick, then ends the run if the model stopped during it. */
    void step() {
        schedule.execute();
        if (stopRequested) {
            endRun();
        }
    }

    /** Ends the run: its at-end actions run once. */
    void endRun() {
        ended = true;
        schedule.executeEndActions();
    }

    /** Forgets the run, ready for a new one after the model's {@code setup()}. */
    void reset() {
        begun = false;
        ended = false;
        stopRequested = false;
    }

    /** Called by {@link SimModelImpl#stop()}: the run ends after the current tick. */
    void requestStop() {
        stopRequested = true;
    }

    boolean hasBegun() {
        return begun;
    }

    boolean isRunning() {
        return begun && !ended;
    }
}
