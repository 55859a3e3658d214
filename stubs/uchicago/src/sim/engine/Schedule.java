/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.engine;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The actions of a run, by tick. Ticks are numbered 1, 2, 3... and run one at a time by the
 * controller; named methods take no argument and are called by reflection.
 */
public class Schedule extends ScheduleBase {
    private final List<Entry> entries = new ArrayList<>();
    private final List<BasicAction> endActions = new ArrayList<>();
    private double tickCount;

    public Schedule() {
    }

    /** The same as {@link #Schedule()}: ticks are one apart (the project only asks for 1). */
    public Schedule(double interval) {
    }

    /** The tick being run: 1.0 in the first tick, 0.0 before it. */
    public double getTickCount() {
        return tickCount;
    }

    /** Runs the action every tick from tick {@code start} on (0: from the first tick). */
    public void scheduleActionBeginning(double start, BasicAction action) {
        entries.add(new Entry(start, true, false, action));
    }

    /** Calls {@code target.method()} every tick from tick {@code start} on. */
    public void scheduleActionBeginning(double start, Object target, String method) {
        scheduleActionBeginning(start, new MethodAction(target, method));
    }

    /**
     * Calls {@code target.method()} once, at the given tick; with {@link ScheduleBase#LAST},
     * after that tick's other actions.
     */
    public void scheduleActionAt(double tick, Object target, String method, int order) {
        entries.add(new Entry(tick, false, order == LAST, new MethodAction(target, method)));
    }

    /** Calls {@code target.method()} once, when the run ends. */
    public void scheduleActionAtEnd(Object target, String method) {
        endActions.add(new MethodAction(target, method));
    }

    /** Runs the next tick: its actions in the order scheduled, the LAST ones after the rest. */
    void execute() {
        tickCount++;
        List<BasicAction> first = new ArrayList<>();
        List<BasicAction> last = new ArrayList<>();
        for (Entry entry : entries) {
            if (entry.repeat ? tickCount >= entry.tick : tickCount == entry.tick) {
                (entry.last ? last : first).add(entry.action);
            }
        }
        first.forEach(BasicAction::execute);
        last.forEach(BasicAction::execute);
    }

    void executeEndActions() {
        endActions.forEach(BasicAction::execute);
    }

    private static final class Entry {
        final double tick;
        final boolean repeat;
        final boolean last;
        final BasicAction action;

        Entry(double tick, boolean repeat, boolean last, BasicAction action) {
            this.tick = tick;
            this.repeat = repeat;
            this.last = last;
            this.action = action;
        }
    }

    private static final class MethodAction extends BasicAction {
        private final Object target;
        private final Method method;

        MethodAction(Object target, String name) {
            this.target = target;
            this.method = Reflection.noArgumentMethod(target, name);
        }

        @Override
        public void execute() {
            Reflection.invoke(method, target);
        }
    }
}
