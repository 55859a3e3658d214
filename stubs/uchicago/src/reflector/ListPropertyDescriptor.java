/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.reflector;

import java.util.Vector;

/**
 * Makes the control window show a model property as a drop-down of the given values.
 */
public class ListPropertyDescriptor {
    private final String name;
    private final Object[] values;

    public ListPropertyDescriptor(String name, Object[] values) {
        this.name = name;
        this.values = values.clone();
    }

    public ListPropertyDescriptor(String name, Vector<?> values) {
        this(name, values.toArray());
    }

    public String getName() {
        return name;
    }

    public Object[] getValues() {
        return values.clone();
    }
}
