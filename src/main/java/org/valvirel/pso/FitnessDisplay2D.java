/*
 * Draws the fitness over the swarm's first two variables as a grayscale image and lets a display
 * surface probe any pixel for its location and fitness. drawDisplay does nothing until the swarm
 * is running. It then caches the variable ranges on first use, rebuilds the image whenever the
 * drawing size differs from the cached one, and draws it. The width and height it records are also
 * the pixel ranges used by the screen and model conversions, so probing gives meaningful
 * coordinates only after a draw. convert supplies the linear mapping in both directions.
 */
package org.valvirel.pso;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import uchicago.src.sim.engine.CustomProbeable;
import uchicago.src.sim.gui.DisplaySurface;
import uchicago.src.sim.gui.Displayable;
import uchicago.src.sim.gui.Moveable;
import uchicago.src.sim.gui.Probeable;
import uchicago.src.sim.gui.SimGraphics;
import uchicago.src.sim.gui.ViewEvent;

/**
 * Class that draws a topographic map of the fitness
 * landscape on the display surface.
 * 
 * Higher fitness areas are represented by brighter colors.
 */
public class FitnessDisplay2D implements Displayable, Probeable {
  protected Swarm swarm;
  /**
   * Cached image, rebuilt only when the drawing area's width or height changes.
   */
  protected BufferedImage fitnessLandscape;  
  protected DisplaySurface displaySurface = null;
  /**
   * Set from the swarm on the first draw. The conversions return null until then.
   */
  protected Range displayRange[] = null;
  /**
   * Size of the last drawn area, used as the pixel range when converting coordinates.
   */
  protected int width = 0;
  protected int height = 0;
  
  public FitnessDisplay2D(Swarm swarm, DisplaySurface displaySurface) {
    this.swarm = swarm;
    this.displaySurface = displaySurface;
    
    this.fitnessLandscape = null;
  }

  public void drawDisplay(SimGraphics simGraphics) {
    if (!swarm.isRunning()) {
      return;
    }
    
    // Read only once here. generateLandscape reads the swarm's ranges itself each time it runs.
    if (displayRange == null) {
      displayRange = swarm.getVariableRange();
    }
    
    width = simGraphics.getDisplayWidth();
    height = simGraphics.getDisplayHeight();
    Graphics2D g = simGraphics.getGraphics();
    
    /* Re-generate landscape if the window size changed */
    if (fitnessLandscape == null ||
        fitnessLandscape.getWidth() != width ||
        fitnessLandscape.getHeight() != height) {
      generateLandscape();
    }
      
    // Copies the whole image onto the surface corner to corner. After the size check above, source
    // and destination sizes match.
    g.drawImage(fitnessLandscape, 0, 0, 
        width - 1, height - 1, 
        0, 0, 
        fitnessLandscape.getWidth() - 1, fitnessLandscape.getHeight() - 1, 
        displaySurface);
  }

  /**
   * Allows point to be probed.
   */
  public ArrayList getObjectsAt(int x, int y) {
    // Returns a single FitnessValue for the model point under the pixel, evaluated afresh through
    // the swarm, or nothing before the first draw.
    ArrayList<Object> result = new ArrayList<Object>();
    Point2D temp = convertToModel(x, y);
    if (temp == null) {
      return result;
    }
    
    double[] modelLoc = { temp.getX(), temp.getY() };
    result.add(new FitnessValue(modelLoc, swarm.calculateFitness(modelLoc)));
    
    return result;
  }
  
  /**
   * Called when the particle has been moved to x, y.
   */
  public void setMoveableXY(Moveable moveable, int x, int y) {
    //not supported at this level
  }

  public ArrayList getDisplayableInfo() {
    //not supported in this version
    return new ArrayList<Object>();
  }

  public void viewEventPerformed(ViewEvent evt) {
    //not supported ATM
  }

  /**
   * Returns the size of the space being displayed.
   */
  public Dimension getSize() {
    // Fixed at 400 by 400 regardless of the swarm's ranges or the current drawing size.
    return new Dimension(400, 400);
  }

  /**
   * Maps a model point to pixels through convert, truncating toward zero. Returns null before the
   * first draw.
   */
  protected Point convertToScreen(double x1, double x2) {
    if (displayRange == null) {
      return null;
    }

    /* Neither the variable ranges nor the screen coordinates
    have sensical sizes (only one dimension).  So just pick
    something fixed for the screen. */

    double[] coordinates = {x1, x2};
    Range[] visualRange = {new Range(0, width),
        new Range(0, height)};

    coordinates = convert(displayRange, coordinates, visualRange);

    return new Point((int) coordinates[0], (int) coordinates[1]);
  }

  /**
   * Translates a screen point to model space coordinates.  That is, takes
   * x, y coordinates and maps them to points within the displayRange.  If
   * displayRange hasn't been initialized, then we'll just return null.
   */
  protected Point2D.Double convertToModel(int x, int y) {
    if (displayRange == null) {
      return null;
    }

    double[] coordinates = {x, y};
    Range[] visualRanges = {new Range(0, width),
        new Range(0, height)};

    coordinates = convert(visualRanges, coordinates, displayRange);

    return new Point2D.Double(coordinates[0], coordinates[1]);
  }

  /**
   * Mapps a point (coordinates) from inputRange to a new coordinate
   * in the output range.  Therefore each array must be the same length.
   */
  public static double[] convert(Range[] inputRanges, double[] coordinates,
                          Range[] outputRanges) {

    if ( (inputRanges.length != coordinates.length) ||
        (outputRanges.length != coordinates.length)) {
      throw new IllegalArgumentException("All parameter arrays must have " +
                                         "the same length");
    }

    double[] result = new double[coordinates.length];

    // Each axis is mapped on its own as (c - inMin) / (inMax - inMin) * (outMax - outMin) +
    // outMin. For example, pixel 100 in [0, 400] mapped onto [-5, 5] gives 100/400*10 - 5 = -2.5.
    // Values outside the input range land outside the output range.
    for (int i = coordinates.length - 1; i >= 0; i--) {
      double inputRange = inputRanges[i].getMax() - inputRanges[i].getMin();
      double outputRange = outputRanges[i].getMax() - outputRanges[i].getMin();

      result[i] = ( (coordinates[i] - inputRanges[i].getMin()) / inputRange) *
          outputRange + outputRanges[i].getMin();
    }

    return result;
  }
  
  /**
   * Method that generates the fitness landscape.  This method must be
   * called before the landscape can be drawn.
   */
  private void generateLandscape() {
    /* First pass - find the color of each pixel such that colors are scaled
     * within the bounds of the visible landscape. */
    double bestFitness = Double.NEGATIVE_INFINITY;
    double worstFitness = Double.POSITIVE_INFINITY;
    double[][] fitnessValues = new double[width][height];

    Range x1Range = swarm.getVariableRange()[0];
    Range x2Range = swarm.getVariableRange()[1];

    // Takes one sample per pixel. For example, range [-5, 5] over width 400 gives step 0.025, so
    // column 0 samples -5 and column 399 samples 4.975.
    double x1Step = (x1Range.getMax() - x1Range.getMin()) / width;
    double x2Step = (x2Range.getMax() - x2Range.getMin()) / height;

    double x1 = x1Range.getMin();
    double x2; 
    double[] location = new double[2];
    for (int x = 0; x < width; x++) {
      location[0] = x1;
      x2 = x2Range.getMin();

      for (int y = 0; y < height; y++) {
        location[1] = x2;

        double[] fitness = swarm.calculateFitness(location);
        // Only the primary fitness component affects the image.
        fitnessValues[x][y] = fitness[0];

        if (fitness[0] < worstFitness) {
          worstFitness = fitness[0];
        }
        if (fitness[0] > bestFitness) {
          bestFitness = fitness[0];
        }

        x2 += x2Step;
      }

      x1 += x1Step;
    }

    /* Second pass - actually draw the fitness values in gray-scale. */
    int[] imageBuffer = new int[width * height];
    
    // Scales linearly so the worst sampled fitness is black (0) and the best is white (255). For
    // example, worst 2, best 10 and value 6 give (int)(255 * 0.5) = 127.
    double fitnessRange = bestFitness - worstFitness;
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {        
        /* In ARGB format - 
         * A = most significant byte
         * R = second most significant byte
         * G = third most significant byte
         * B = least significant byte */
        int pixelValue = (int) (255 * ((fitnessValues[x][y] - worstFitness)
            / fitnessRange));  // pixelValue must be between 0 and 255

        // Packs opaque alpha and the same value into red, green and blue. The row-major index
        // y*width+x matches the scansize width passed to setRGB, and row 0 holds the second
        // variable's minimum.
        imageBuffer[y * width + x] = (0xff << 24) |
            (pixelValue << 16) |
            (pixelValue << 8) |
            pixelValue;
      }
    }

    fitnessLandscape = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    fitnessLandscape.setRGB(0, 0, width, height, imageBuffer, 0, width);    
  }
  
  /**
   * A custom probeable object that will display locations and fitness values of
   * arrays (as strings) as one object.
   */
  public static class FitnessValue implements CustomProbeable {
    /**
     * Stored as strings formed at construction, so later changes to the arrays passed in are not
     * shown.
     */
    private final String fitness;
    private final String location;
    
    public FitnessValue(double[] location, double[] fitness) {
      this.location = Swarm.toString(location);
      this.fitness = Swarm.toString(fitness);
    }

    /**
     * These names match the getFitness and getLocation getters used for the probe display.
     */
    public String[] getProbedProperties() {
      return new String[]{"Location", "Fitness"};
    }
    
    /** Returns the fitness for this particle. */
    public String getFitness() {
      return fitness;
    }
    
    /** Returns the location for this particle. */
    public String getLocation() {
      return location;
    }
  }
}
