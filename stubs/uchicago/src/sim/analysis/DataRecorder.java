/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.analysis;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import uchicago.src.sim.engine.Reflection;
import uchicago.src.sim.engine.SimModelImpl;

/**
 * Records rows of values and appends them to a comma separated file. A row holds the run, the
 * tick, then each source's value in the order the sources were added.
 */
public class DataRecorder {
    private final File file;
    private final SimModelImpl model;
    private final List<String> names = new ArrayList<>();
    private final List<Supplier<Object>> sources = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();

    public DataRecorder(String fileName, SimModelImpl model) {
        this.file = new File(fileName);
        this.model = model;
    }

    /** Adds a source that calls {@code target.method()}, a public method returning a number. */
    public void createNumericDataSource(String name, Object target, String method) {
        Method getter = Reflection.noArgumentMethod(target, method);
        addNumericDataSource(name, () -> ((Number) Reflection.invoke(getter, target)).doubleValue());
    }

    public void addNumericDataSource(String name, NumericDataSource source) {
        names.add(name);
        sources.add(source::execute);
    }

    public void addObjectDataSource(String name, DataSource source) {
        names.add(name);
        sources.add(source::execute);
    }

    /** Takes a row of the current values. */
    public void record() {
        StringBuilder row = new StringBuilder();
        row.append(model.getController().getRunCount()).append(',').append(model.getTickCount());
        for (Supplier<Object> source : sources) {
            row.append(',').append(source.get());
        }
        rows.add(row.toString());
    }

    /**
     * Appends the rows taken since the last write, after a header row of the column names if the
     * file is new or empty.
     */
    public void writeToFile() {
        boolean needsHeader = file.length() == 0;
        try (Writer writer = new FileWriter(file, true)) {
            if (needsHeader) {
                List<String> header = new ArrayList<>(List.of("run", "tick"));
                header.addAll(names);
                writer.write(String.join(",", header) + System.lineSeparator());
            }
            for (String row : rows) {
                writer.write(row + System.lineSeparator());
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file, e);
        }
        rows.clear();
    }
}
