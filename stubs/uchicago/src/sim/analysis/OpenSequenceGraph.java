/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.analysis;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import uchicago.src.sim.engine.SimModel;

/**
 * A chart of sequences over the model's ticks, one line each. Its fixed axes grow to hold the data;
 * unfixed ones fit it.
 */
public class OpenSequenceGraph extends Plot {
    private static final Color[] COLOURS = {
        Color.RED, Color.BLUE, Color.GREEN.darker(), Color.MAGENTA, Color.ORANGE, Color.CYAN.darker(),
        Color.BLACK, Color.GRAY
    };

    private final List<Sequence> sequences = new ArrayList<>();

    public OpenSequenceGraph(String title, SimModel model) {
        super(title, model);
    }

    /** Adds a line following the sequence, under the given name. */
    public void addSequence(String name, Sequence sequence) {
        int id = sequences.size();
        addLegend(id, name, COLOURS[id % COLOURS.length]);
        sequences.add(sequence);
    }

    /** Adds each sequence's value at the model's current tick, and redraws. */
    @Override
    public void step() {
        double tick = model.getTickCount();
        for (int id = 0; id < sequences.size(); id++) {
            plotPoint(tick, sequences.get(id).getSValue(), id);
        }
        growRangesToData();
        super.step();
    }
}
