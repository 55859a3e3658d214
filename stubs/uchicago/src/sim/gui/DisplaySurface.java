/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import uchicago.src.sim.engine.CustomProbeable;
import uchicago.src.sim.engine.SimModel;

/**
 * A surface in its own window on which layers are drawn, in the order they were added. The layers
 * are drawn by updateDisplay, on the caller's thread, into an image that the window then shows. A
 * click lists, in a small window, the probed properties of each CustomProbeable found under it by
 * the layers added as probeable.
 */
public class DisplaySurface extends JComponent {
    private final String title;
    private final List<Displayable> layers = new ArrayList<>();
    private final List<Probeable> probeables = new ArrayList<>();
    private volatile BufferedImage image;
    private volatile boolean shown;
    /** Touched on the event dispatch thread only. */
    private JFrame frame;

    /** Makes the surface; no window is made before display(). The model is not used. */
    public DisplaySurface(SimModel model, String title) {
        this.title = title;
        setBackground(Color.BLACK);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                probe(e.getX(), e.getY());
            }
        });
    }

    /** Adds a layer drawn over the ones added before it. The name is not used. */
    public void addDisplayable(Displayable displayable, String name) {
        layers.add(displayable);
    }

    /** Adds a layer, as addDisplayable does, whose objects a click probes. */
    public <T extends Displayable & Probeable> void addDisplayableProbeable(T displayable, String name) {
        addDisplayable(displayable, name);
        probeables.add(displayable);
    }

    /** Fits the largest layer. */
    @Override
    public Dimension getPreferredSize() {
        Dimension size = new Dimension(0, 0);
        for (Displayable layer : layers) {
            size.width = Math.max(size.width, layer.getSize().width);
            size.height = Math.max(size.height, layer.getSize().height);
        }
        return size;
    }

    /** Draws every layer at the surface's current size and shows the result. */
    public void updateDisplay() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        BufferedImage next = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = next.createGraphics();
        g.setColor(getBackground());
        g.fillRect(0, 0, width, height);
        for (Displayable layer : layers) {
            layer.drawDisplay(new SimGraphics(g, width, height));
        }
        g.dispose();
        image = next;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(image, 0, 0, this);
    }

    /** Shows the surface in its window. */
    public void display() {
        if (GraphicsEnvironment.isHeadless()) {
            return; // no window can be opened; the chart or surface still takes its data
        }
        shown = true;
        SwingUtilities.invokeLater(() -> {
            if (frame == null) {
                frame = new JFrame(title);
                frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                frame.add(this);
                frame.pack();
            }
            frame.setVisible(true);
        });
    }

    /** Closes the window. */
    public void dispose() {
        if (!shown) {
            return;
        }
        shown = false;
        SwingUtilities.invokeLater(() -> {
            if (frame != null) {
                frame.dispose();
                frame = null;
            }
        });
    }

    private void probe(int x, int y) {
        for (Probeable probeable : probeables) {
            for (Object found : probeable.getObjectsAt(x, y)) {
                if (found instanceof CustomProbeable) {
                    showProbe((CustomProbeable) found);
                }
            }
        }
    }

    /** Lists each probed property with the value of its getter, whose name is matched ignoring case. */
    private void showProbe(CustomProbeable probed) {
        String[] properties = probed.getProbedProperties();
        JPanel rows = new JPanel(new GridLayout(properties.length, 2, 10, 2));
        for (String property : properties) {
            rows.add(new JLabel(property));
            rows.add(new JLabel(String.valueOf(getterValue(probed, property))));
        }
        JFrame window = new JFrame(probed.getClass().getSimpleName());
        window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        window.add(rows);
        window.pack();
        window.setLocationRelativeTo(this);
        window.setVisible(true);
    }

    private static Object getterValue(Object probed, String property) {
        for (Method method : probed.getClass().getMethods()) {
            if (method.getParameterCount() == 0 && method.getName().equalsIgnoreCase("get" + property)) {
                try {
                    return method.invoke(probed);
                } catch (ReflectiveOperationException e) {
                    return e;
                }
            }
        }
        return "(no getter)";
    }
}
