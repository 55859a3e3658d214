package org.valvirel.pso;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Handles converging species.  When the spread of personal best fitnesses
 * within a species falls below a threshold, all but the best
 * <code>desiredSize</code> particles of that species are re-located randomly.
 * 
 * 
 */
public class ParticleRedistributor implements SwarmListener {
	private int desiredSize = 3;
	//pBest delta between the best and worst individual in the species under which
    //it is reinitialized (0 to disable)
	private double pBestFitnessDelta = Double.POSITIVE_INFINITY;
	private boolean deleteParticles = false;
    private SpeciesNeighborhood neighborhood;
    private Swarm swarm;
    
    public ParticleRedistributor(Swarm swarm, SpeciesNeighborhood neighborhood) {
      this.neighborhood = neighborhood;
      this.swarm = swarm;
    }
    
    public ParticleRedistributor(Swarm swarm, SpeciesNeighborhood neighborhood, int desiredSize) {
      this(swarm, neighborhood);
      this.desiredSize = desiredSize;
    }

	public void redistribute() {
		ArrayList<Particle> speciesList = new ArrayList<Particle>();
		ArrayList<Particle> particles = new ArrayList<Particle>();
		
		for(Species species : neighborhood.getAllSpecies()) {
			//Don't bother if this species is under-filled.
			if(species.getParticles().size() < desiredSize) {
				continue;
			}
			
			//Sort the particles to find the best and the worst of
			//this species
			speciesList.clear();
			speciesList.addAll(species.getParticles());
			Collections.sort(speciesList, new FitnessComparator(true));
			Particle best = speciesList.get(speciesList.size() - 1);
			Particle worst = speciesList.get(0);
			
			double delta = best.getPersonalBestFitness()[0] - worst.getPersonalBestFitness()[0];
			if(delta < pBestFitnessDelta) {
				//Re-locate all but the best desiredSize particles.
				//Note that we never change the current best at this point.
				for(int i = 0; i < speciesList.size() - desiredSize; i++) {
					Particle p = speciesList.get(i);
					Swarm pSwarm = p.getSwarm();
					p.setLocation(pSwarm.getRandomLocation());
					p.setVelocity(pSwarm.getRandomVelocity());
					p.setPBestToCurrent();
					//Skip the next move so the particle starts from its new location.
					p.setStepsUntilActive(1);
				}
			}
		}
	}
	
	public boolean isDeleteParticles() {
		return deleteParticles;
	}
	public void setDeleteParticles(boolean deleteParticles) {
		this.deleteParticles = deleteParticles;
	}
	public int getDesiredSize() {
		return desiredSize;
	}

	public void setDesiredSize(int desiredSize) {
		this.desiredSize = desiredSize;
	}

	public double getPBestFitnessDelta() {
		return pBestFitnessDelta;
	}

	public void setPBestFitnessDelta(double bestFitnessDelta) {
		this.pBestFitnessDelta = bestFitnessDelta;
	}

	//##### SwarmListener Methods #####

	public void initialized(SwarmEvent e) { /*do nothing*/ }

	public void step(SwarmEvent e) {
		redistribute();
	}
}
