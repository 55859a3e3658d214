package org.valvirel.pso;

import java.util.EventListener;

/**
 * Interface to be implemented by any classes who wish to receive 
 * notification of events from a Swarm.
 */
public interface SwarmListener extends EventListener {
	
	/**
	 * Called once the swarm has been initialised, before its first
	 * iteration.
	 * 
	 * @param e
	 *            Contains a reference to the swarm which fired 
	 *            the event.
	 */
	public void initialized(SwarmEvent e);
	
	/**
	 * Called after each iteration of the swarm.
	 * 
	 * @param e
	 *            Contains a reference to the swarm which fired 
	 *            the event.
	 */
	public void step(SwarmEvent e);
}
