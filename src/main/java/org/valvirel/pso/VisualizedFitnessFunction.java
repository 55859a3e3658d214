package org.valvirel.pso;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.geom.Point2D;

public interface VisualizedFitnessFunction extends FitnessFunction 
{
	/**
	 * Gets a visualization of this fitness function
	 * @param size the size of the image to return
	 */
	public Image getVisualization(Dimension size);
	
	/** 
	 * Computes the location in the visualization which
	 * corresponds to the location in the domain
	 */
	public Point2D convertToVisualSpace(double[] location, Dimension size);
}
