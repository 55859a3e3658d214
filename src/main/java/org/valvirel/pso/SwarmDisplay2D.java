/*
 * Draws the first two coordinates of each particle in a swarm onto the simulation toolkit's
 * display, and answers hit-testing probes. It registers itself as a swarm listener and snapshots
 * the current particle set on initialisation and after each step. Particles without an explicit
 * colour are drawn blue if they were in the last snapshot and yellow if they are newer. Swarm
 * coordinates are mapped linearly onto the current pixel area, using the swarm's variable ranges
 * captured on the first draw.
 */
package org.valvirel.pso;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import uchicago.src.sim.gui.Displayable;
import uchicago.src.sim.gui.Moveable;
import uchicago.src.sim.gui.Probeable;
import uchicago.src.sim.gui.SimGraphics;
import uchicago.src.sim.gui.ViewEvent;

public class SwarmDisplay2D implements Displayable, Probeable, SwarmListener {
    
    /** Size of particles in pixels */
    private static final int PARTICLE_SIZE = 7;
    
    protected Swarm swarm;

    /**
     * Explicit per-particle colours; these override the blue/yellow scheme until they are reset
     * with null.
     */
    protected HashMap<Particle, Color> particleColors = new HashMap<Particle, Color>();
    
    /**
     * Particles present at the last swarm event; used to tell new particles from old ones.
     */
    protected HashSet<Particle> existingParticles = new HashSet<Particle>();
    
    /**
     * Captured on the first draw and never refreshed afterwards.
     */
    protected Range[] displayRange = null;
    
    /**
     * width and height hold the last drawn display size, which the coordinate conversions read.
     */
    protected int width = 0;
    
    protected int height = 0;
    
    public SwarmDisplay2D(Swarm swarm) {
	this.swarm = swarm;
	// Registering in the constructor lets the display receive the initialized event fired on the
	// swarm's first step.
	swarm.addSwarmListener(this);
    }
    
    public void drawDisplay(SimGraphics g) {
	
	// Drawing waits for the first step; fetching ranges earlier would also close fitness-function
	// registration.
	if (!this.swarm.isRunning()) {
	    // Nothing to draw until the swarm has started
	    return;
	}
	
	if (this.displayRange == null) {
	    this.displayRange = this.swarm.getVariableRange();
	}
	
	this.width = g.getDisplayWidth();
	this.height = g.getDisplayHeight();
	
	// Initialise graphics for this swarm
	Graphics2D graphics = g.getGraphics();
	
	for (Particle p : this.swarm.getParticles()) {
	    Color particleColor = this.particleColors.get(p);

	    if (particleColor == null) {
		if (this.existingParticles.contains(p)) {
		    // Old particle, paint in blue
		    particleColor = Color.BLUE;
		} else {
		    // New particle, paint in yellow
		    particleColor = Color.YELLOW;
		}
	    }

	    // Get the particles locations
	    double[] location = p.getLocation();
	    double[] velocity = p.getVelocity();

	    // The trail line runs from the current position to this point, computed from the location
	    // and the velocity.
	    double[] lastLocation = VectorMath.subtract(location,
		    new double[][]{velocity});

	    double[] pBest = p.getPersonalBestLocation();

	    // Half the particle size, rounded down to 3 pixels, which centres the dot and the cross on
	    // the point.
	    int offset = (PARTICLE_SIZE / 2);
	    Point screenLoc = convertToScreen(location[0], location[1]);
	    Point lastScreenLoc = convertToScreen(lastLocation[0],
		    lastLocation[1]);
	    Point pBestLoc = convertToScreen(pBest[0], pBest[1]);
	    
	    // The force arrow is drawn only when the swarm's default model is a GravityPSO, and that
	    // model is used even for particles created with a different model.
	    if (this.swarm.getDefaultMovementModel() instanceof GravityPSO) {
		GravityPSO gravityPSO = ((GravityPSO) this.swarm.getDefaultMovementModel());
		
		// The force direction
		graphics.setColor(Color.GREEN);
		double[] force = gravityPSO.getForce(p);
		Point nextLoc = convertToScreen(location[0] + force[0], location[1] + force[1]);
		graphics.drawLine(screenLoc.x, screenLoc.y, nextLoc.x, nextLoc.y);
	    }

	    graphics.setColor(particleColor);
	    // Drawn in order: the trail line, then the filled dot, then an X marking the personal
	    // best.
	    graphics.drawLine(screenLoc.x, screenLoc.y, lastScreenLoc.x,
		    lastScreenLoc.y);

	    graphics.fillOval(screenLoc.x - offset, screenLoc.y - offset,
		    PARTICLE_SIZE, PARTICLE_SIZE);

	    graphics.drawLine(pBestLoc.x - offset, pBestLoc.y - offset,
		    pBestLoc.x + offset, pBestLoc.y + offset);
	    graphics.drawLine(pBestLoc.x - offset, pBestLoc.y + offset,
		    pBestLoc.x + offset, pBestLoc.y - offset);
	}
    }



    public Dimension getSize() {
	// A fixed preferred size; the drawing itself scales to whatever width and height the display
	// reports.
	return new Dimension(400, 400);
    }
    
    /**
     * Converts from swarm cartesian co-ordinates to screen pixel co-ordinates.
     * 
     * @param x1
     *            The first co-ordinate in swarm space
     * @param x2
     *            The second co-ordinate in swarm space
     * @return
     */
    protected Point convertToScreen(double x1, double x2) {
	// Returns null until the first draw has captured displayRange.
	if (this.displayRange == null) {
	    return null;
	}

	double[] coordinates = { x1, x2 };
	// The second coordinate is not inverted, so larger values map further down the screen, because
	// screen y grows downward.
	Range[] visualRange = { new Range(0, this.width), new Range(0, this.height) };

	coordinates = convert(this.displayRange, coordinates, visualRange);
	return new Point((int) coordinates[0], (int) coordinates[1]);
    }

    /**
     * Converts from screen pixel co-ordinates to swarm cartesian co-ordinates.
     * 
     * @param x
     *            The x pixel position
     * @param y
     *            The y pixel position
     * @return
     */
    protected Point2D.Double convertToModel(int x, int y) {
	if (this.displayRange == null) {
	    return null;
	}

	double[] coordinates = { x, y };
	Range[] visualRanges = { new Range(0, this.width), new Range(0, this.height) };

	coordinates = convert(visualRanges, coordinates, this.displayRange);
	return new Point2D.Double(coordinates[0], coordinates[1]);
    }

    /**
     * Converts the specified co-ordinates in the input ranges to output range
     * values
     * 
     * @param inputRanges
     *            The range of the input values
     * @param coordinates
     *            The input values in their ranges
     * @param outputRanges
     *            The ranges to map input values to
     * @return The co-ordinates in the new range
     */
    public static double[] convert(Range[] inputRanges, double[] coordinates,
	    Range[] outputRanges) {
	if ((inputRanges.length != coordinates.length)
		|| (outputRanges.length != coordinates.length)) {
	    throw new IllegalArgumentException(
		    "All parameter arrays must have the same length");
	}

	double[] result = new double[coordinates.length];

	for (int i = coordinates.length - 1; i >= 0; i--) {
	    double inputRange = (inputRanges[i].getMax() - inputRanges[i]
		    .getMin());
	    double outputRange = (outputRanges[i].getMax() - outputRanges[i]
		    .getMin());

	    // Linear rescaling; for example, input range [-5, 5], value 0 and output range [0, 400]
	    // give (5 / 10) * 400 + 0 = 200.
	    result[i] = (((coordinates[i] - inputRanges[i].getMin()) / inputRange) * outputRange)
		    + outputRanges[i].getMin();
	}

	return result;
    }
    
    /**
     * Sets the colour of a particular particle in the display
     * @param p The particle to recolour
     * @param c The new colour. Set to NULL to reset colour
     */
    public void setParticleColor(Particle p, Color c) {
	if (c == null) {
	    this.particleColors.remove(p);
	} else {
	    this.particleColors.put(p, c);
	}
    }

    public void setMoveableXY(Moveable moveable, int x, int y) {
    }

    public ArrayList getDisplayableInfo() {
	return new ArrayList();
    }

    public ArrayList getObjectsAt(int x, int y) {
	ArrayList result = new ArrayList();
	
	// Test all particles to identify which ones are within the area
	for (Particle particle : this.swarm.getParticles()) {
	    // A particle is a hit when its screen position lies within PARTICLE_SIZE pixels of the
	    // probed point.
	    Point point = convertToScreen(particle.getLocation()[0], particle.getLocation()[1]);
	    if (point == null) {
		// Nothing is on screen before the first draw
		break;
	    }
	    
	    double distanceX = point.getX() - x;
	    double distanceY = point.getY() - y;
	    
	    if (Math.sqrt((distanceX * distanceX) + (distanceY * distanceY)) < PARTICLE_SIZE) {
		result.add(particle);
	    }
	}
	    
	return result;
    }

    public void viewEventPerformed(ViewEvent evt) {
    }
    
    @Override
    public void initialized(SwarmEvent e) {
	// The initial snapshot marks every starting particle as existing, so only particles added
	// later are drawn yellow.
	step(e);
    }

    @Override
    public void step(SwarmEvent e) {
	// Update our list of existing particles for new/old colours
	this.existingParticles.clear();
	this.existingParticles.addAll(this.swarm.getParticles());
    }

}
