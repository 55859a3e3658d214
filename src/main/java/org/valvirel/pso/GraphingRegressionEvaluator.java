/*
 * Wraps regression fitness evaluation so that every evaluated constant vector is considered for a
 * top-N list, and plots the target points together with those top regressions. getFitness keeps
 * the kept regressions sorted ascending by fitness; each entry holds the fitness at index 0
 * followed by the constants. updateGraph draws the target points as series 0 and each kept
 * regression as a connected curve whose series number is its rank. setRegressionsToShow trims the
 * list to the best entries and rebuilds the plot.
 */
package org.valvirel.pso;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import uchicago.src.sim.analysis.Plot;
import uchicago.src.sim.engine.SimModel;

/**
 * Discovers regressions (best fit lines) for a given set of target points,
 * graphs them, and finds the regression with the best fitness.
 */
public class GraphingRegressionEvaluator extends RegressionEvaluator {
  
  /** Compares double arrays - index 0 should contain the fitness */
  private static class RegArrayComparitor implements Comparator<double[]> {
    @Override
    public int compare(double[] o1, double[] o2) {
      if (o1[0] < o2[0]) {
        return -1;
      } else if (o1[0] > o2[0]) {
        return 1;
      } else {
        return 0;
      }
    }
  }
  /**
   * A single shared comparator that orders entries ascending by index 0.
   */
  private static final RegArrayComparitor COMPARITOR = new RegArrayComparitor();
  
  private ArrayList<double[]> regressions = new ArrayList<double[]>();
  private int regressionsToShow = 5;
  private Plot graph;
  private SimModel model;
  private int pointsToPlot = 100;
  
  public GraphingRegressionEvaluator(Regression regression, RegressionSource source, 
      SimModel model) {
    super(regression, source);
    
    this.model = model;
    // The plot must exist before updateGraph draws into it.
    initialiseGraph();
    updateGraph();
  }
  
  private void initialiseGraph() {
    // Any previous plot is disposed before a new one with the current legend count replaces it.
    if (graph != null) {
      graph.dispose();
    }
    graph = new Plot("Top regressions", model);
    graph.addLegend(0, "Target points", Color.BLUE);
    for (int i = 1; i <= regressionsToShow; i++) {
      // Rank 1 is full red (255), fading to black for the last rank. For example, with 5 shown,
      // rank 3 gets 255 - (int)127.5 = 128.
      int value = 255 - (int)(255 * (i * 1.0 - 1.0) / (regressionsToShow - 1));
      graph.addLegend(i, "Rank " + i, 
          new Color(value, 0, 0));
    }
    graph.display();
  }
  
  @Override
  public double getFitness(double[] location) {
    double fitness = super.getFitness(location);
    
    // Index 0 holds the weakest kept entry. A new result is kept while the list is short or when
    // it beats that entry; a tie with the weakest is not kept.
    if (regressions.size() < regressionsToShow ||
        regressions.get(0)[0] < fitness) {
      
      double[] newEntry = new double[location.length + 1];
      newEntry[0] = fitness; 
      // The constants are copied by value after the fitness, so the entry does not depend on the
      // caller's array.
      System.arraycopy(location, 0, newEntry, 1, location.length);
      
      if (regressions.size() < regressionsToShow) {
        regressions.add(newEntry);
      } else {
        regressions.set(0, newEntry);
      }
      // Re-sorting keeps the weakest entry at index 0 for the next comparison.
      Collections.sort(regressions, COMPARITOR);
    }
    
    return fitness;
  }

  public void updateGraph() {
    RegressionSource source = getRegressionSource();
    Regression regression = getRegression();
    double[][] testPoints = source.getTestPoints();
      
    /* Set up to graph it */
    double xMax = Double.NEGATIVE_INFINITY;
    double xMin = Double.POSITIVE_INFINITY;
    double yMax = Double.NEGATIVE_INFINITY;
    double yMin = Double.POSITIVE_INFINITY;
    graph.setConnected(false, 0);
    
    // Clears every series, including the target points in series 0.
    for (int i = 0; i <= regressionsToShow; i++) {
      graph.clear(i);
    }
    
    /* Graph the test points */
    for (int i = 0; i < testPoints.length; i++) {      
      double y = source.calculate(testPoints[i]);
      
      if (testPoints[i][0] > xMax) {
        xMax = testPoints[i][0];
      }
      if (testPoints[i][0] < xMin) {
        xMin = testPoints[i][0];
      }
      if (y > yMax) {
        yMax = y;
      }
      if (y < yMin) {
        yMin = y;
      }
      
      graph.plotPoint(testPoints[i][0], y, 0);      
    }
        
    /* Draw each of the regression lines over a range of x values calculated by
     * linear interpolation */
    double step = (xMax - xMin) / pointsToPlot;
    double[] pos = new double[1];
    
    for (int i = 0; i < regressions.size(); i++) {
      graph.setConnected(true, regressions.size() - i);
      
      /* Set the constants */
      double[] constants = new double[regression.getNumConstants()];
      double[] regDetails = regressions.get(i);
      System.arraycopy(regDetails, 1, constants, 0, constants.length);
      // Changes the shared regression object. After the loop it holds the constants of the last
      // entry, which is the best.
      regression.setConstants(constants);
      
      /* Go through and plot each point */
      for (double x = xMin; x <= xMax; x += step) {
        pos[0] = x;        
        double y = regression.calculate(pos);
        
        if (y > yMax) {
          yMax = y;
        }
        if (y < yMin) {
          yMin = y;
        }
        // Because the list is ascending, the best entry goes to series 1 ("Rank 1") and the
        // weakest to the highest rank number.
        graph.plotPoint(x, y, regressions.size() - i);
        if (step == 0) {
          break; // The test points share one x value, so there is one point to plot.
        }
      }
    }
    
    // The y range also covers the regression curves, not only the target points.
    graph.setXRange(xMin, xMax);
    graph.setYRange(yMin, yMax);
    graph.updateGraph();
  }

  public int getRegressionsToShow() {
    return regressionsToShow;
  }

  public void setRegressionsToShow(int regressionsToShow) {    
    if (this.regressionsToShow == regressionsToShow) {
      return;
    }
    
    /* Remove any extra regressions */
    this.regressionsToShow = regressionsToShow;
    // The best entries sit at the end of the ascending list, so they are shifted to the front and
    // the rest is cut. For example, trimming 5 entries to 3 moves entries 2, 3 and 4 to 0, 1 and
    // 2, then clears positions 3 and 4.
    int excess = regressions.size() - regressionsToShow;
    if (excess > 0) {
      for (int i = 0; i < regressionsToShow; i++) {
        regressions.set(i, regressions.get(i + excess));
      }
      regressions.subList(Math.max(regressionsToShow, 0), regressions.size()).clear();
    }
    // Rebuilt so the legend matches the new count.
    initialiseGraph();
  }
  
  @Override
  protected void finalize() throws Throwable {
    if (graph != null) {
      graph.dispose();
    }
    super.finalize();
  }
}
