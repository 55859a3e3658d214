/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.engine;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import uchicago.src.reflector.ListPropertyDescriptor;

/**
 * The window that runs a model by hand: a field per init parameter, the current tick, and the
 * buttons Setup, Start, Step and Stop. Everything, ticks included, runs on the Swing event
 * thread, one tick per timer event, so the windows repaint between ticks.
 *
 * <p>Starting a run writes back to the model the fields that were changed since they were last
 * filled from it, so a parameter the model cannot read is only set when given a value.
 */
final class ControlWindow {
    private static final int MAX_HEIGHT = 700;

    private final SimModelImpl model;
    private final Controller controller;
    private final JFrame frame;
    private final Map<String, JComponent> fields = new LinkedHashMap<>();
    private final Map<String, String> shownValues = new HashMap<>();
    private final JLabel tickLabel = new JLabel();
    private final JButton setupButton = new JButton("Setup");
    private final JButton startButton = new JButton("Start");
    private final JButton stepButton = new JButton("Step");
    private final JButton stopButton = new JButton("Stop");
    private final Timer timer = new Timer(1, e -> tick());

    ControlWindow(SimModelImpl model) {
        this.model = model;
        this.controller = model.getController();

        JPanel parameters = new JPanel(new GridLayout(0, 2, 8, 2));
        for (String name : model.getInitParam()) {
            JComponent field = createField(name);
            fields.put(name, field);
            parameters.add(new JLabel(name));
            parameters.add(field);
        }
        refreshFields();

        setupButton.addActionListener(e -> setup());
        startButton.addActionListener(e -> start());
        stepButton.addActionListener(e -> step());
        stopButton.addActionListener(e -> stop());
        JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
        controls.add(setupButton);
        controls.add(startButton);
        controls.add(stepButton);
        controls.add(stopButton);
        tickLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        frame = new JFrame(model.getName());
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.add(tickLabel, BorderLayout.NORTH);
        frame.add(new JScrollPane(parameters), BorderLayout.CENTER);
        frame.add(controls, BorderLayout.SOUTH);
        frame.pack();
        if (frame.getHeight() > MAX_HEIGHT) {
            frame.setSize(frame.getWidth() + 20, MAX_HEIGHT);
        }
        updateState();
    }

    void show() {
        frame.setVisible(true);
    }

    private JComponent createField(String name) {
        ListPropertyDescriptor descriptor = model.descriptors.get(name);
        if (descriptor != null) {
            return new JComboBox<>(descriptor.getValues());
        }
        Method getter = ModelParameters.getter(model, name);
        if (getter != null && (getter.getReturnType() == boolean.class
                || getter.getReturnType() == Boolean.class)) {
            return new JCheckBox();
        }
        return new JTextField(12);
    }

    /** Shows the model's current parameter values. */
    private void refreshFields() {
        fields.forEach((name, field) -> {
            Object value = ModelParameters.get(model, name);
            if (field instanceof JComboBox) {
                select((JComboBox<?>) field, value);
            } else if (field instanceof JCheckBox) {
                ((JCheckBox) field).setSelected(Boolean.TRUE.equals(value));
            } else {
                ((JTextField) field).setText(value == null ? "" : String.valueOf(value));
            }
            shownValues.put(name, textOf(field));
        });
    }

    /** Selects the value, adding it to the choices if it is not one of them. */
    @SuppressWarnings("unchecked")
    private static void select(JComboBox<?> field, Object value) {
        JComboBox<Object> box = (JComboBox<Object>) field;
        if (value != null && ((DefaultComboBoxModel<Object>) box.getModel()).getIndexOf(value) < 0) {
            box.addItem(value);
        }
        box.setSelectedItem(value);
    }

    private static String textOf(JComponent field) {
        if (field instanceof JComboBox) {
            return String.valueOf(((JComboBox<?>) field).getSelectedItem());
        }
        if (field instanceof JCheckBox) {
            return String.valueOf(((JCheckBox) field).isSelected());
        }
        return ((JTextField) field).getText();
    }

    /** Sets the changed fields on the model; on a bad one, says which and returns false. */
    private boolean applyFields() {
        try {
            fields.forEach((name, field) -> {
                String text = textOf(field);
                if (!text.equals(shownValues.get(name))) {
                    ModelParameters.set(model, name, text);
                }
            });
            return true;
        } catch (IllegalArgumentException e) {
            JOptionPane.showMessageDialog(frame, e.getMessage(), model.getName(),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /** Begins the run, with the fields applied, unless it has begun; false if it cannot. */
    private boolean beginIfNeeded() {
        if (controller.hasBegun()) {
            return true;
        }
        if (!applyFields()) {
            return false;
        }
        controller.beginRun();
        return true;
    }

    private void setup() {
        controller.reset();
        model.setup();
        refreshFields();
        updateState();
    }

    private void start() {
        if (beginIfNeeded() && controller.isRunning()) {
            timer.start();
        }
        updateState();
    }

    private void step() {
        if (beginIfNeeded() && controller.isRunning()) {
            controller.step();
        }
        updateState();
    }

    private void stop() {
        timer.stop();
        model.stop();
        if (controller.isRunning()) {
            controller.endRun();
        }
        updateState();
    }

    private void tick() {
        boolean done = false;
        try {
            controller.step();
            done = true;
        } finally {
            if (!done || !controller.isRunning()) {
                timer.stop();
            }
            updateState();
        }
    }

    private void updateState() {
        boolean ticking = timer.isRunning();
        boolean begun = controller.hasBegun();
        boolean inRun = controller.isRunning();
        setupButton.setEnabled(!ticking && !inRun);
        startButton.setEnabled(!ticking && (!begun || inRun));
        stepButton.setEnabled(!ticking && (!begun || inRun));
        stopButton.setEnabled(inRun);
        fields.values().forEach(field -> field.setEnabled(!begun));
        tickLabel.setText("Tick: " + (begun ? (long) model.getTickCount() : 0));
    }
}
