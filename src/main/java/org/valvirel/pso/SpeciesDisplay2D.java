package org.valvirel.pso;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import uchicago.src.sim.gui.Displayable;
import uchicago.src.sim.gui.SimGraphics;
import uchicago.src.sim.gui.ViewEvent;

/**
 * Displays details about existing species on an SwarmDisplay2D.
 * <p>
 * For each species, the tick it was born, the tick its seed last moved and its particle count are drawn
 * at the seed location.
 * </p>
 */
public class SpeciesDisplay2D implements Displayable {

	private SwarmDisplay2D swarmDisplay;
	
	private SpeciesTracker classifier;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param classifier
	 *            the species tracker
	 * @param swarmDisplay
	 *            the display to draw on
	 */
	public SpeciesDisplay2D(final SpeciesTracker classifier, final SwarmDisplay2D swarmDisplay) {
		if (swarmDisplay == null) {
			throw new NullPointerException("Display cannot be null");
		}
		this.swarmDisplay = swarmDisplay;
		if (classifier == null) {
			throw new NullPointerException("Classifier cannot be null");
		}
		this.classifier = classifier;
		
		
	}
	
	/** {@inheritDoc} */
	public void drawDisplay(final SimGraphics sg) {
		Graphics g = sg.getGraphics();
		g.setColor(Color.RED);
		
		ESPSO2 espso2 = null;
		if (this.classifier.getDelegate() instanceof ESPSO2) {
			espso2 = (ESPSO2) this.classifier.getDelegate();
		}
		
		List<Species> species = this.classifier.getAllSpecies();
		for (Species currSpecies : species) {
			int born = currSpecies.getBorn();
			double[] seed = currSpecies.getSeed();
			Point centre = this.swarmDisplay.convertToScreen(seed[0], seed[1]);
			String string = Integer.toString(born)+", "+currSpecies.getLastMovement()+" ("+Integer.toString(currSpecies.getParticles().size())+")";
			g.drawString(string, centre.x, centre.y);
		}
	}
	
	/** {@inheritDoc} */
	public ArrayList getDisplayableInfo() {
		return new ArrayList();
	}

	/** {@inheritDoc} */
	public Dimension getSize() {
		return this.swarmDisplay.getSize();
	}

	/** {@inheritDoc} */
	public void viewEventPerformed(final ViewEvent arg0) {
		// nothing
	}

}
