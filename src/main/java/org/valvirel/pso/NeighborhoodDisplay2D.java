/*
 * Draws a line from each swarm particle to each member of its neighbourhood. It uses the first two
 * coordinates of each current location, scaled from the swarm's variable ranges onto the display's
 * pixel ranges.
 */
package org.valvirel.pso;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Set;

import uchicago.src.sim.gui.Displayable;
import uchicago.src.sim.gui.SimGraphics;
import uchicago.src.sim.gui.ViewEvent;

/**
 * Displays a neigborhood topology on the screen.
 */
public class NeighborhoodDisplay2D implements Displayable {
  private Neighborhood neighborhood;
  private Swarm swarm;
  private Color lineColor = new Color(0,0,64);
  
  public NeighborhoodDisplay2D(Swarm swarm, Neighborhood neighborhood) {
    this.swarm = swarm;
    this.neighborhood = neighborhood;
  }
  
  public void drawDisplay(SimGraphics g) {
    // The ranges are read on every draw, so changes to the swarm's variable ranges show up on the
    // next repaint.
    Range[] particleRange = swarm.getVariableRange();
    Range[] displayRange = new Range[] { new Range(0, g.getDisplayWidth()), 
        new Range(0, g.getDisplayHeight()) };
    
    double[] temp;
    int[] pCoords;
    int[] otherCoords;
    Set<Particle> neighbors;
    for(Particle p : swarm.getParticles()) {
      temp = SwarmDisplay2D.convert(particleRange, p.getLocation(), displayRange);
      pCoords = new int[]{(int) temp[0], (int) temp[1]};
      neighbors = neighborhood.getNeighborhoodOf(p);
      // Neighbourhoods that return null, such as NSPSO's, are skipped instead of iterated.
      if(neighbors == null) continue;
      for(Particle other : neighbors ) {
        temp = SwarmDisplay2D.convert(particleRange, other.getLocation(), displayRange);
        otherCoords = new int[] { (int) temp[0], (int) temp[1] };
        
        // Arguments go as both x values, then both y values; the pixel coordinates were truncated
        // to int above.
        g.drawLink(lineColor, pCoords[0], otherCoords[0], pCoords[1], otherCoords[1]);
      }
    }
  }
  
  public Dimension getSize() {
    // Fixed 400 by 400 size, whatever the swarm's ranges.
    return new Dimension(400, 400);
  }
  
  public ArrayList getDisplayableInfo() {
    //Display nothing.
    return new ArrayList();
  }
  public void viewEventPerformed(ViewEvent evt) {}  
}
