package org.valvirel.pso;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class VonNeumannNeighborhood implements Neighborhood
{
	// The particles in this neighborhood
	private ArrayList<Particle> particles = new ArrayList<Particle>();
	
	// Keeps track of the location of each particle in the network
	private LinkedHashMap<Particle,Point> particleLocs = 
		new LinkedHashMap<Particle, Point>();
	
	// A two-dimensional representation of how the particles are networked
	private Particle[][] network = new Particle[0][0];
	
	
	/** 
	 * Gets a Von Neumann neighborhood for the given particle.
	 * @param p the particle to return the neighborhood for
	 * @return a Von Neumman neighborhood for <code>p</code> 
	 * 		or null if <code>p</code> is not registered
	 * 		with this neighborhood.
	 */
	@Override
	public Set<Particle> getNeighborhoodOf(Particle p)
	{
		Point particleLoc = particleLocs.get(p);
		int numParticles = particles.size();
		
		if(particleLoc == null) return null;
		
		HashSet<Particle> result = new HashSet<Particle>();
		result.add(p);
		
		int x = particleLoc.x;
		int y = particleLoc.y;
		int height = (int) Math.ceil((double) numParticles / 
									network.length);
		
		// Finds the five particles which are the particle's neighbors 
		if(x == 0 && y == numParticles/network.length)
		{
			result.add(
				network[(numParticles % network.length) - 1][y]);
		}
		else if(x == 0)
		{
			result.add(network[network.length-1][y]);
		}
		
		else
		{
			result.add(network[x-1][y]);
		}
		
		if(x != network.length-1 && network[x+1][y] != null)
		{
			result.add(network[x+1][y]);
		}
		else
		{
			result.add(network[0][y]);
		}
		
		if(y == 0 && network[x][height-1] == null)
		{
			result.add(network[x][height-2]);
		}
		else if(y == 0)
		{
			result.add(network[x][height-1]);
		}
		else
		{
			result.add(network[x][y-1]);
		}
		
		if(y != height - 1 && network[x][y+1] != null)
		{
			result.add(network[x][y+1]);
		}
		else
		{
			result.add(network[x][0]);
		}
		
		return result;
	}

	
	/** 
	 * Registers a particle as a member of this neighborhood
	 * and refines the network
	 * @param p the particle to register for a neighborhood
	 */
	@Override
	public void register(Particle p) 
	{
		// Add this particle to the neighborhood
		if(particleLocs.containsKey(p) == false)
		{
			int particleNum = particles.size();
			particles.add(p);
			
			// If the current network still has room for this particle then
			// place it in the next free slot
			if(particleNum < network.length*network.length)
			{
				int x = (particleNum % network.length);
				int y = particleNum / network.length;
				
				network[x][y] = p;
				particleLocs.put(p, new Point(x,y));
			}
			// Else, rebuild the network
			else
			{
				buildNetwork();
			}
		}
	}

	/** Removes a particle from this neighborhood */
	@Override
	public void deregister(Particle p) 
	{
		Point particleLoc = particleLocs.get(p);
		if(particleLoc == null) return;

		particleLocs.remove(p);
		particles.remove(p);
		
		// rebuild the network
		buildNetwork();
	}

	/** Removes all particles from this neighborhood */
	@Override
	public void deregisterAll() 
	{
		particles.clear();
		particleLocs.clear();
		this.network = new Particle[0][0];
	}
	
	
	/** 
	 * Builds a nxn network where n is the smallest number such that
	 * n*n >= particles.size()
	 */
	private void buildNetwork()
	{
		int width = (int) Math.ceil(Math.sqrt(particles.size()));
		int height = width;
		
		network = new Particle[width][height];
		
		// Assign each particle to a location in the grid
		Iterator<Particle> iterator = this.particles.iterator();
		for(int y = 0; y < height; y++)
		{
			for(int x = 0; x < width && iterator.hasNext(); x++)
			{
				Particle p = iterator.next();
				network[x][y] = p;
				particleLocs.put(p, new Point(x,y));
			}
		}
	}
}
