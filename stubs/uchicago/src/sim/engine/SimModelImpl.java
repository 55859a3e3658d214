/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uchicago.src.reflector.ListPropertyDescriptor;
import uchicago.src.sim.gui.DisplaySurface;

/**
 * The base of a model run by {@link SimInit}. A subclass names its init parameters, builds its
 * {@link Schedule} in {@code setup()} or {@code begin()}, and returns it from
 * {@link #getSchedule()}.
 */
public abstract class SimModelImpl implements SimModel {
    /**
     * Drop-downs for the control window: an init parameter with a descriptor under its exact name
     * is shown as a choice of the descriptor's values.
     */
    protected Map<String, ListPropertyDescriptor> descriptors = new HashMap<>();

    private final Controller controller = new Controller(this);
    private final Map<String, DisplaySurface> displaySurfaces = new LinkedHashMap<>();
    private final Map<String, Object> mediaProducers = new LinkedHashMap<>();
    private final List<Object> simEventListeners = new ArrayList<>();

    /** The schedule of the current run. */
    public abstract Schedule getSchedule();

    public Controller getController() {
        return controller;
    }

    /** The tick being run: 1.0 in the first tick, 0.0 before it. */
    @Override
    public double getTickCount() {
        Schedule schedule = getSchedule();
        return schedule == null ? 0.0 : schedule.getTickCount();
    }

    /** Ends the run after the current tick. */
    public void stop() {
        controller.requestStop();
    }

    public void registerDisplaySurface(String name, DisplaySurface surface) {
        displaySurfaces.put(name, surface);
    }

    public void registerMediaProducer(String name, Object producer) {
        mediaProducers.put(name, producer);
    }

    public void addSimEventListener(Object listener) {
        simEventListeners.add(listener);
    }
}
