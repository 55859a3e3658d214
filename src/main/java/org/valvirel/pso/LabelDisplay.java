/*
 * Draws text labels placed in the swarm's decision space onto a simulation display. Each label
 * copies its position when it is added. On every redraw, that position is mapped from the swarm's
 * current variable ranges onto the display's pixel width and height, so labels follow changes in
 * range or display size. Labels stay in insertion order until clearLabels removes them all.
 */
package org.valvirel.pso;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import uchicago.src.sim.gui.Displayable;
import uchicago.src.sim.gui.SimGraphics;
import uchicago.src.sim.gui.ViewEvent;

public class LabelDisplay implements Displayable {

	private class Label {
		public String text;
		public double[] position;
		public Color color;
		
		public Label(double[] position, String text, Color color) {
			this.text = text;
			this.color = color;
			this.position = new double[position.length];
			// Copying means later changes to the caller's array do not move the label.
			System.arraycopy(position, 0, this.position, 0, position.length);
		}
	}
	
	/**
	 * Label keeps identity equality, so adding the same text at the same spot twice stores two
	 * labels, drawn over each other.
	 */
	private LinkedHashSet<Label> labels = new LinkedHashSet<Label>(); 
	
	// We need the swarm so we can get the parameter range.
	private Swarm swarm;
	
	public LabelDisplay(Swarm swarm) {
		this.swarm = swarm;
	}
	
	/* (non-Javadoc)
	 * @see uchicago.src.sim.gui.Displayable#drawDisplay(uchicago.src.sim.gui.SimGraphics)
	 */
	public void drawDisplay(SimGraphics g) {
		
		Range[] variableRange = swarm.getVariableRange();
		// Built from the pixel size at draw time, so only the first two coordinates are mapped:
		// the first to width, the second to height.
		Range[] displayRange = new Range[] { new Range(0, g.getDisplayWidth()), new Range(0, g.getDisplayHeight()) };
		
		Graphics2D g2 = g.getGraphics();
		
		for (Label label : labels) {
			double[] displayPoint = SwarmDisplay2D.convert(variableRange, label.position, displayRange);
			g2.setColor(label.color);
			// Coordinates are cut to whole pixels, and drawString puts the text's baseline at this
			// point.
			g2.drawString(label.text, (int) displayPoint[0], (int) displayPoint[1]);
		}
		
	}

	/* (non-Javadoc)
	 * @see uchicago.src.sim.gui.Drawable#getSize()
	 */
	public Dimension getSize() {
		// A fixed nominal size; drawing itself uses the display's actual width and height.
		return new Dimension(200, 200);
	}

	/* (non-Javadoc)
	 * @see uchicago.src.sim.gui.Drawable#getDisplayableInfo()
	 */
	public ArrayList getDisplayableInfo() {
		return new ArrayList();
	}

	public void addLabel(double[] position, String text, Color color) {
		labels.add(new Label(position, text, color));
	}
	
	/* (non-Javadoc)
	 * @see uchicago.src.sim.gui.Displayable#viewEventPerformed(uchicago.src.sim.gui.ViewEvent)
	 */
	public void viewEventPerformed(ViewEvent evt) {
		// View events are ignored.
	}

	public void clearLabels() {
		labels.clear();
	}
	
}
