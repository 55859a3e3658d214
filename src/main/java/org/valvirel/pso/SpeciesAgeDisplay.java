/*
 * Draws each species seed's age as a number at its position and an oval of the classifier's radius
 * around each seed, scaled from the swarm's variable range to the display size. Ages live in a map
 * that is refreshed each time the species neighborhood notifies its observers after a rebuild, so
 * the numbers count rebuilds, not ticks.
 */
package org.valvirel.pso;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import uchicago.src.sim.gui.Displayable;
import uchicago.src.sim.gui.SimGraphics;
import uchicago.src.sim.gui.ViewEvent;

/**
 * A simple display for SPSO neighborhood ages.
 */
public class SpeciesAgeDisplay implements Displayable {

	private Range[] variableRange;
	
	/**
	 * Array keys use identity hashing, so a seed keeps its age only while the classifier keeps
	 * returning the very same array object.
	 */
	private HashMap<double[], Integer> speciesAges = new HashMap<double[], Integer>();
	
	private SPSO classifier;
	
	public SpeciesAgeDisplay(Swarm swarm, SpeciesNeighborhood neighborhood, SPSO classifier) {
		this.classifier = classifier;
		neighborhood.addObserver(new Observer() {
			public void update(final Observable source, final Object arg) {
				SpeciesAgeDisplay.this.updateAges();
			}
		});
		this.variableRange = swarm.getVariableRange();
	}
	
	/** {@inheritDoc} */
	public void drawDisplay(final SimGraphics g) {
		Graphics2D g2 = g.getGraphics();
		Range[] displayRange = new Range[]{
				new Range(0, g.getDisplayWidth()), new Range(0, g.getDisplayHeight())
		};
		g2.setColor(Color.RED);
		
		// size of the species radius on screen
		double radius = classifier.getRadius();
		double[] ovalSize = SwarmDisplay2D.convert(this.variableRange,
				new double[] { radius, radius }, displayRange);
		// Subtracting the converted zero vector from the converted radius leaves the radius as a
		// size in display units along each axis.
		ovalSize = VectorMath.subtract(ovalSize,
				new double[][] { SwarmDisplay2D.convert(this.variableRange,
						new double[2], displayRange) });
		int ovalWidth = (int) ovalSize[0];
		int ovalHeight = (int) ovalSize[1];
		
		Shape originalClip = g2.getClip();
		for (double[] position : this.speciesAges.keySet()) {
			Integer age = this.speciesAges.get(position);
			double[] displayPoint = SwarmDisplay2D.convert(this.variableRange,
					position, displayRange);
			int x = (int) displayPoint[0];
			int y = (int) displayPoint[1];
			g2.drawString(age.toString(), x, y);
		}
		// Clips the ovals to the display area; the caller's clip is saved first and put back
		// afterwards.
		g2.setClip(0, 0, g.getDisplayWidth(), g.getDisplayHeight());
		for (Particle p : classifier.getSpeciesSeeds()) {
			double[] displayPoint = SwarmDisplay2D.convert(this.variableRange,
					p.getPersonalBestLocation(), displayRange);
			int x = (int) displayPoint[0];
			int y = (int) displayPoint[1];
			// The half-sizes are doubled so the oval is centred on the seed.
			g2.drawOval(x - ovalWidth, y - ovalHeight, ovalWidth * 2,
					ovalHeight * 2);
		}
		g2.setClip(originalClip);
	}

	// updates the stored neighborhood ages
	private void updateAges() {
		List<Particle> seeds = classifier.getSpeciesSeeds();
		// With no seeds, every stored age is discarded.
		if(seeds == null || seeds.size() == 0) {
			speciesAges.clear();
			return;
		}
		ArrayList<double[]> currPositions = new ArrayList<double[]>();
		for (Particle p : seeds) {
			double[] position;
			if (classifier.isUsePBest()) {
				position = p.getPersonalBestLocation();
			} else {
				position = p.getLocation();
			}
			currPositions.add(position);
			// A new array starts at 1; for example, an array seen in three rebuilds in a row shows
			// 3.
			if (!speciesAges.containsKey(position)) {
				speciesAges.put(position, 1);
			} else {
				speciesAges.put(position, speciesAges.get(position) + 1);
			}
		}
		
		// Drops every key whose array is not among this rebuild's seed positions.
		speciesAges.keySet().retainAll(currPositions);
	}
	
	/** {@inheritDoc} */
	public ArrayList getDisplayableInfo() {
		return new ArrayList();
	}

	/** {@inheritDoc} */
	public Dimension getSize() {
		return new Dimension(400, 400);
	}

	/** {@inheritDoc} */
	public void viewEventPerformed(ViewEvent arg0) {
		// do nothing
	}
}
