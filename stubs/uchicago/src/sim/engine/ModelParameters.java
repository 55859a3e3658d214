/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.engine;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Reads and writes a model's init parameters: parameter {@code Name} is the model's public
 * {@code getName}/{@code isName} and {@code setName} methods, ignoring case.
 */
final class ModelParameters {
    private static final List<Class<?>> SETTABLE =
            List.of(int.class, double.class, boolean.class, String.class);

    private ModelParameters() {
    }

    /** The parameter's getter, or null if the model has none. */
    static Method getter(Object model, String name) {
        for (Method method : model.getClass().getMethods()) {
            if (method.getParameterCount() == 0 && method.getReturnType() != void.class
                    && (method.getName().equalsIgnoreCase("get" + name)
                            || method.getName().equalsIgnoreCase("is" + name))) {
                return method;
            }
        }
        return null;
    }

    /** The parameter's current value, or null if the model has no getter for it. */
    static Object get(Object model, String name) {
        Method getter = getter(model, name);
        return getter == null ? null : Reflection.invoke(getter, model);
    }

    /**
     * Sets the parameter from text, converted to the setter's type (int, double, boolean or
     * String).
     *
     * @throws IllegalArgumentException naming the parameter if the model has no such setter or
     *         the text does not convert
     */
    static void set(Object model, String name, String value) {
        Method setter = null;
        for (Method method : model.getClass().getMethods()) {
            if (method.getParameterCount() == 1 && method.getName().equalsIgnoreCase("set" + name)
                    && SETTABLE.contains(method.getParameterTypes()[0])) {
                setter = method;
                break;
            }
        }
        if (setter == null) {
            throw new IllegalArgumentException("Parameter " + name
                    + ": the model has no set" + name + " method taking int, double, boolean or String");
        }
        Class<?> type = setter.getParameterTypes()[0];
        Reflection.invoke(setter, model, convert(name, value, type));
    }

    private static Object convert(String name, String value, Class<?> type) {
        String text = value.trim();
        try {
            if (type == int.class) {
                return Integer.parseInt(text);
            }
            if (type == double.class) {
                return Double.parseDouble(text);
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Parameter " + name + ": \"" + value + "\" is not "
                    + (type == int.class ? "a whole number" : "a number"));
        }
        if (type == boolean.class) {
            if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
                return Boolean.parseBoolean(text);
            }
            throw new IllegalArgumentException(
                    "Parameter " + name + ": \"" + value + "\" is not true or false");
        }
        return value;
    }
}
