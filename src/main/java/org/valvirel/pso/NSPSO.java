/*
 * Neighbourhood whose constructor hooks a listener to the swarm, so updateNeighbourhood runs on
 * initialization and on every step; its registration methods do nothing and getNeighborhoodOf
 * returns null.
 */
package org.valvirel.pso;

import java.util.Set;

/**
 * Neighborhood for the NSPSO algorithm. The neighborhood methods are
 * currently empty.
 * 
 */
public class NSPSO implements Neighborhood {
	
	private Swarm swarm;
	
	public NSPSO(Swarm swarm) {
		this.swarm = swarm;
		swarm.addSwarmListener(new StepNotifier());
	}
	
	private void updateNeighbourhood() {
		
	}
	
	//##### Neighborhood Methods #####
	public Set<Particle> getNeighborhoodOf(Particle p) {
		return null;
	}

	public void register(Particle p) {
		
	}

	public void deregister(Particle p) {
		
	}
	
	public void deregisterAll() {
		
	}
	
	private class StepNotifier implements SwarmListener {
		public void initialized(SwarmEvent e) {
			// Initialization reuses the per-step update.
			step(e);
		}

		public void step(SwarmEvent e) {
			updateNeighbourhood();
		}
		
	}
}
