/*
 * How particles move: registered particles get a next velocity and a neighbourhood.
 */
package org.valvirel.pso;

public interface MovementModel {
	public void register(Particle particle);
	public void deregister(Particle particle);
	public double[] getNextVelocity(Particle particle);
	public Neighborhood getNeighborhood();
}
