/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.engine;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

/**
 * Starts a model, either in batch from a parameter file or with the control window.
 *
 * <p>A parameter file holds a line {@code runs: N} (1 when absent) and a block per parameter,
 * {@code Name { set: value }}, where {@code set_string:} and {@code set_boolean:} may stand for
 * {@code set:}. The value runs to the closing brace.
 */
public class SimInit {
    private static final Pattern ENTRY = Pattern.compile("\\s*(?:runs\\s*:\\s*(?<runs>\\d+)"
            + "|(?<name>\\w+)\\s*\\{\\s*set(?:_string|_boolean)?\\s*:\\s*(?<value>[^}]*?)\\s*\\})\\s*");

    /**
     * Calls the model's {@code setup()}, then, in batch, runs it once for each run the parameter
     * file asks for and returns after the last; otherwise opens the control window (on the Swing
     * event thread) and returns.
     */
    public void loadModel(SimModelImpl model, String paramFile, boolean batch) {
        if (batch) {
            model.setup();
            runBatch(model, paramFile);
        } else {
            SwingUtilities.invokeLater(() -> {
                model.setup();
                new ControlWindow(model).show();
            });
        }
    }

    /**
     * Each run: {@code setup()}, the file's parameters, {@code begin()}, ticks until the model
     * stops, then the at-end actions.
     */
    private static void runBatch(SimModelImpl model, String paramFile) {
        Map<String, String> parameters = new LinkedHashMap<>();
        int runs = 1;
        if (!paramFile.isEmpty()) {
            String text = read(paramFile);
            Matcher matcher = ENTRY.matcher(text);
            int position = 0;
            while (!text.substring(position).isBlank()) {
                matcher.region(position, text.length());
                if (!matcher.lookingAt()) {
                    throw new IllegalArgumentException(paramFile + ": cannot read \""
                            + text.substring(position).strip().lines().findFirst().orElse("") + "\"");
                }
                if (matcher.group("runs") != null) {
                    runs = Integer.parseInt(matcher.group("runs"));
                } else {
                    parameters.put(matcher.group("name"), matcher.group("value"));
                }
                position = matcher.end();
            }
        }
        Controller controller = model.getController();
        for (int run = 0; run < runs; run++) {
            controller.reset();
            model.setup();
            parameters.forEach((name, value) -> ModelParameters.set(model, name, value));
            controller.beginRun();
            while (controller.isRunning()) {
                controller.step();
            }
        }
    }

    private static String read(String file) {
        try {
            return Files.readString(Path.of(file));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read parameter file " + file, e);
        }
    }
}
