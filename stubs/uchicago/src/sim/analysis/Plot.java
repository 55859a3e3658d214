/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.analysis;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import uchicago.src.sim.engine.SimModel;

/**
 * A chart of numbered data sets of points, drawn by JFreeChart in its own window.
 * <p>
 * An axis not fixed by setXRange or setYRange (or fillPlot) spans the finite points plotted, as
 * fillPlot would fix it, without being fixed.
 * </p>
 * <p>
 * A point plotted while its data set is connected is joined by a line to the other points of that
 * set plotted while connected, in the order plotted; a point plotted while not connected is drawn
 * as a mark only. The data sets are drawn in the order of their numbers, later ones on top.
 * </p>
 * <p>
 * The chart shows the points, ranges and titles as they were at the last updateGraph() or step(),
 * or at display(). No window is made before display().
 * </p>
 */
public class Plot {
    /** Marks chosen by the mark number given to addLegend. */
    private static final Shape[] MARKS = DefaultDrawingSupplier.createStandardSeriesShapes();
    /** The mark of a data set given no mark number. */
    private static final Shape DOT = new Ellipse2D.Double(-2.5, -2.5, 5, 5);
    private static final Shape LEGEND_LINE = new Line2D.Double(-7, 0, 7, 0);

    /** The model the chart follows; may be null. */
    protected final SimModel model;
    private final String title;
    private final TreeMap<Integer, DataSet> dataSets = new TreeMap<>();
    private boolean connected = true;
    private final Map<Integer, Boolean> connectedById = new HashMap<>();
    private double[] xRange;
    private double[] yRange;
    private String xTitle;
    private String yTitle;
    private double yIncrement;

    private final NumberAxis xAxis = new NumberAxis();
    private final NumberAxis yAxis = new NumberAxis();
    private final XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
    private final XYPlot plot = new XYPlot(new XYSeriesCollection(), xAxis, yAxis, renderer);
    private final JFreeChart chart;
    private volatile boolean shown;
    /** Touched on the event dispatch thread only. */
    private JFrame frame;

    public Plot(String title) {
        this(title, null);
    }

    public Plot(String title, SimModel model) {
        this.title = title;
        this.model = model;
        plot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
        chart = new JFreeChart(title, plot);
    }

    /** Names and colours data set id; its points get the default mark. */
    public void addLegend(int id, String name, Color colour) {
        DataSet set = dataSet(id);
        set.name = name;
        set.colour = colour;
    }

    /** Names and colours data set id, and gives its points mark number mark. */
    public void addLegend(int id, String name, Color colour, int mark) {
        addLegend(id, name, colour);
        dataSet(id).mark = MARKS[mark % MARKS.length];
    }

    public void plotPoint(double x, double y, int id) {
        DataSet set = dataSet(id);
        (connectedById.getOrDefault(id, connected) ? set.joined : set.marks).add(new double[] {x, y});
    }

    /** Removes the points of data set id. */
    public void clear(int id) {
        DataSet set = dataSets.get(id);
        if (set != null) {
            set.joined.clear();
            set.marks.clear();
        }
    }

    /** Whether points of every data set plotted after this are joined by lines. */
    public void setConnected(boolean flag) {
        connected = flag;
        connectedById.clear();
    }

    /** Whether points of data set id plotted after this are joined by lines. */
    public void setConnected(boolean flag, int id) {
        connectedById.put(id, flag);
    }

    /** Fixes the x axis. */
    public void setXRange(double min, double max) {
        xRange = new double[] {min, max};
    }

    /** Fixes the y axis. */
    public void setYRange(double min, double max) {
        yRange = new double[] {min, max};
    }

    /** The fixed x axis, or {Double.MIN_VALUE, Double.MAX_VALUE} while it is not fixed. */
    public double[] getXRange() {
        return xRange == null ? new double[] {Double.MIN_VALUE, Double.MAX_VALUE} : xRange.clone();
    }

    /** The fixed y axis, or {Double.MIN_VALUE, Double.MAX_VALUE} while it is not fixed. */
    public double[] getYRange() {
        return yRange == null ? new double[] {Double.MIN_VALUE, Double.MAX_VALUE} : yRange.clone();
    }

    /**
     * Fixes both axes to the finite points plotted, with a margin of a twentieth of their spread
     * (or of 1 when they do not spread) so that marks on the edge show whole.
     */
    public void fillPlot() {
        double[] bounds = bounds();
        if (bounds == null) {
            return;
        }
        xRange = withMargin(bounds[0], bounds[1]);
        yRange = withMargin(bounds[2], bounds[3]);
    }

    public void setAxisTitles(String xTitle, String yTitle) {
        this.xTitle = xTitle;
        this.yTitle = yTitle;
    }

    /** The step between the y axis' tick marks. */
    public void setYIncrement(double increment) {
        yIncrement = increment;
    }

    /** Redraws the chart with the current points. */
    public void updateGraph() {
        refresh();
    }

    /** Redraws the chart with the current points. */
    public void step() {
        refresh();
    }

    /** Shows the chart in its window. */
    public void display() {
        if (GraphicsEnvironment.isHeadless()) {
            return; // no window can be opened; the chart or surface still takes its data
        }
        shown = true;
        refresh();
        SwingUtilities.invokeLater(() -> {
            if (frame == null) {
                frame = new JFrame(title);
                frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                ChartPanel panel = new ChartPanel(chart);
                panel.setPreferredSize(new Dimension(600, 400));
                frame.add(panel);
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

    /** Widens each fixed axis as far as needed to hold the finite points plotted. */
    protected void growRangesToData() {
        double[] bounds = bounds();
        if (bounds == null) {
            return;
        }
        if (xRange != null) {
            xRange = new double[] {Math.min(xRange[0], bounds[0]), Math.max(xRange[1], bounds[1])};
        }
        if (yRange != null) {
            yRange = new double[] {Math.min(yRange[0], bounds[2]), Math.max(yRange[1], bounds[3])};
        }
    }

    private DataSet dataSet(int id) {
        return dataSets.computeIfAbsent(id, key -> new DataSet("Data set " + key));
    }

    /** {minX, maxX, minY, maxY} of the finite points plotted, or null if there are none. */
    private double[] bounds() {
        double[] bounds = null;
        for (DataSet set : dataSets.values()) {
            for (List<double[]> points : List.of(set.joined, set.marks)) {
                for (double[] point : points) {
                    if (!Double.isFinite(point[0]) || !Double.isFinite(point[1])) {
                        continue;
                    }
                    if (bounds == null) {
                        bounds = new double[] {point[0], point[0], point[1], point[1]};
                    }
                    bounds[0] = Math.min(bounds[0], point[0]);
                    bounds[1] = Math.max(bounds[1], point[0]);
                    bounds[2] = Math.min(bounds[2], point[1]);
                    bounds[3] = Math.max(bounds[3], point[1]);
                }
            }
        }
        return bounds;
    }

    private static double[] withMargin(double min, double max) {
        double margin = min < max ? (max - min) / 20 : 1;
        return new double[] {min - margin, max + margin};
    }

    /**
     * Hands a copy of the points, ranges and titles to the chart: on the event dispatch thread once
     * the window is shown, at once before.
     */
    private void refresh() {
        XYSeriesCollection data = new XYSeriesCollection();
        LegendItemCollection legend = new LegendItemCollection();
        List<DataSet> sets = new ArrayList<>(dataSets.values());
        Color[] colours = new Color[sets.size()];
        Shape[] marks = new Shape[sets.size()];
        for (int i = 0; i < sets.size(); i++) {
            DataSet set = sets.get(i);
            colours[i] = set.colour;
            marks[i] = set.mark;
            data.addSeries(series(2 * i, set.joined));
            data.addSeries(series(2 * i + 1, set.marks));
            boolean lineShown = !set.joined.isEmpty();
            boolean markShown = set.mark != null || !set.marks.isEmpty() || !lineShown;
            legend.add(new LegendItem(set.name, set.name, null, null,
                    markShown, set.mark == null ? DOT : set.mark, true, set.colour, false, set.colour,
                    renderer.getDefaultStroke(),
                    lineShown, LEGEND_LINE, renderer.getDefaultStroke(), set.colour));
        }
        double[] bounds = bounds();
        double[] xShown = xRange != null || bounds == null ? xRange : withMargin(bounds[0], bounds[1]);
        double[] yShown = yRange != null || bounds == null ? yRange : withMargin(bounds[2], bounds[3]);
        String xLabel = xTitle;
        String yLabel = yTitle;
        double increment = yIncrement;

        Runnable apply = () -> {
            for (int i = 0; i < colours.length; i++) {
                renderer.setSeriesPaint(2 * i, colours[i]);
                renderer.setSeriesLinesVisible(2 * i, true);
                renderer.setSeriesShapesVisible(2 * i, marks[i] != null);
                renderer.setSeriesShape(2 * i, marks[i]);
                renderer.setSeriesPaint(2 * i + 1, colours[i]);
                renderer.setSeriesLinesVisible(2 * i + 1, false);
                renderer.setSeriesShapesVisible(2 * i + 1, true);
                renderer.setSeriesShape(2 * i + 1, marks[i] == null ? DOT : marks[i]);
            }
            plot.setDataset(data);
            plot.setFixedLegendItems(legend);
            xAxis.setLabel(xLabel);
            yAxis.setLabel(yLabel);
            fit(xAxis, xShown);
            fit(yAxis, yShown);
            if (increment > 0) {
                yAxis.setTickUnit(new NumberTickUnit(increment));
            }
        };
        if (shown) {
            SwingUtilities.invokeLater(apply);
        } else {
            apply.run();
        }
    }

    private static XYSeries series(int key, List<double[]> points) {
        XYSeries series = new XYSeries(key, false, true);
        for (double[] point : points) {
            series.add(point[0], point[1], false);
        }
        return series;
    }

    /** Sets the axis to the range, widened by 1 each way if empty; leaves it alone if null. */
    private static void fit(NumberAxis axis, double[] range) {
        if (range == null) {
            return;
        }
        if (range[0] < range[1]) {
            axis.setRange(range[0], range[1]);
        } else {
            axis.setRange(range[0] - 1, range[0] + 1);
        }
    }

    private static class DataSet {
        String name;
        Color colour = Color.BLACK;
        /** Null for the default mark, which points joined by lines do not show. */
        Shape mark;
        final List<double[]> joined = new ArrayList<>();
        final List<double[]> marks = new ArrayList<>();

        DataSet(String name) {
            this.name = name;
        }
    }
}
