/*
 * Event passed to SwarmListener callbacks; its source is the swarm that fired it.
 */
package org.valvirel.pso;

import java.util.EventObject;

public class SwarmEvent extends EventObject {
    
    public SwarmEvent(Swarm source) {
	super(source);
    }
 
    @Override
    public Swarm getSource() {
	return (Swarm) super.getSource();
    }
}
