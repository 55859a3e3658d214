package org.valvirel.pso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import uchicago.src.sim.util.Random;

public class GravityPSO implements MovementModel, SwarmListener {
	private static class PDist implements Comparable<PDist> {
		private Particle p;
		private double distance;
		
		public PDist(Particle p, Particle from) {
			this.p = p;
			this.distance = VectorMath.length(VectorMath.subtract(p.getPersonalBestLocation(), new double[][] { from.getLocation() }));
		}
		
		public Particle getParticle() {
			return p;
		}
		
		@Override
		public int compareTo(PDist other) {
			if(this.distance < other.distance) return -1;
			if(this.distance > other.distance) return 1;
			return 0;
		}
	}

	protected LinkedHashSet<Particle> particles = new LinkedHashSet<Particle>();
	protected HashMap<Particle, double[]> nextVels = new HashMap<Particle, double[]>();
	protected HashMap<Particle, Double> dupWeights = new HashMap<Particle, Double>();
	protected Neighborhood neighborhood = new VonNeumannNeighborhood();
	protected double phi = 4.1;
	protected double constriction = ConstrictionPSO.calculateConstriction(phi);
	protected double bestEverFitness = Double.NEGATIVE_INFINITY;
	protected double worstEverFitness = Double.POSITIVE_INFINITY;
	protected Swarm swarm;
	protected Range[] decisionRange = null;
	protected boolean useGravityModel = false;
	
	static protected final double G = 1.0;
	
	public GravityPSO(Swarm swarm) {
		this.swarm = swarm;
		this.swarm.addSwarmListener(this);
	}
	

	public double[] getNextVelocity(Particle particle) {
		return nextVels.get(particle);
	}
	
	private double[] calcNextVelGrav(Particle particle) {
		double[] velocity = particle.getVelocity();
		calcRelativeFitness(particle.getPersonalBestFitness()[0]);
		
		// Add up the gravitational force for each neighbor.
		for (Particle other : particles) {
			double otherMass = calcRelativeFitness(other.getPersonalBestFitness()[0]);
			
			// Gravitational force law states that F_g = M_1 * M_2 / d^2
			double attraction = otherMass;
			double[] delta = VectorMath.subtract(other.getPersonalBestLocation(), new double[][] { particle.getLocation() });
			double distance = VectorMath.length(delta);

			if (distance == 0) continue; // Skip identical points.
			
			// Now we compute the resulting gravitational force we exert on the particle.
			// F = M * (1/d^2) * G * unitvector
			double[] force = VectorMath.multiply(G * attraction / (distance*distance), VectorMath.unitVector(delta));
			velocity = VectorMath.add(velocity, new double[][] { force });
		}
		
		return velocity;
	}

	public Neighborhood getNeighborhood() {
		return neighborhood;
	}
	
	protected double calcRelativeFitness(double fitness) {
		// While every fitness seen is the same, none is better than another
		return bestEverFitness == worstEverFitness ? 0 : (fitness - worstEverFitness)/(bestEverFitness - worstEverFitness);
	}
	private double[] calcNextVelConst(Particle particle) {
		// Velocity = constriction * (Velocity + Force)
		double[] velocity = VectorMath.multiply(constriction,
				VectorMath.add(particle.getVelocity(), new double[][] { getForce(particle) })
				);
		
		// Limit each velocity component to the size of its variable's range.
		for (int i = 0; i < velocity.length; i++) {
			velocity[i] = Math.max(-decisionRange[i].getSize(), Math.min(velocity[i], decisionRange[i].getSize()));
		}
		
		return velocity;
	}
	
	private void calcDupWeights() {
		for (Particle p : particles) {
			
			double weight = 0;
			
			for (Particle other : particles) {
				
				double distance = VectorMath.length(VectorMath.subtract(p.getPersonalBestLocation(), new double[][] { other.getPersonalBestLocation() }));
				// Adding 1 keeps each term at most 1; closer particles contribute more.
				weight += 1.0 / (distance + 1);
				
			}
			
			dupWeights.put(p, weight);
		}
	}
	
	protected double[] getRandomVector(double max) {
		double[] result = new double[swarm.getNumVariables()];
		for (int i = 0; i < result.length; i++) {
			result[i] = Random.uniform.nextDouble() * max;
		}
		return result;
	}
	
	public double[] getForce(Particle particle, Particle other) {
		double[] delta = VectorMath.subtract(other.getPersonalBestLocation(), new double[][] { particle.getLocation() });
		double distance = VectorMath.length(delta);
		// signed delta fitness
		double fitnessDelta = other.getPersonalBestFitness()[0] - particle.getFitness()[0];
		
		double force = 0;
		if (distance != 0 && fitnessDelta > 0) {
			force = phi * fitnessDelta / (distance * distance);
		}
		
		delta = VectorMath.multiply(force, delta);
		
		return delta;
	}
	
	// Returns the force vector on the particle that results from the particles in its neighborhood.
	public double[] getForce(Particle particle) {

		double[] velocity = particle.getVelocity();
		
		// We calculate the attractor position using modified weighted centroid.
		double[] numerator = new double[velocity.length];
		double[] denominator = new double[velocity.length];
		
		Set<Particle> neighbors = neighborhood.getNeighborhoodOf(particle);

		// Each node exerts a random-weighted force on others.
		double randMax = phi / neighbors.size();

		// Add up the weighted centroid for each neighbor.
		List<Particle> distanceRanks = rankDistances(particle);

		int rank = 1;
		double furthestDist = VectorMath.length(VectorMath.subtract(particle.getLocation(), new double[][] { distanceRanks.get(distanceRanks.size() - 1).getPersonalBestLocation() } ));
		
		for (Particle other : distanceRanks) {

			double absDist = VectorMath.length(VectorMath.subtract(particle.getLocation(), new double[][] { other.getPersonalBestLocation() } ));
			// normalize
			double distance = absDist / furthestDist;
			
			if (absDist == 0) continue; // Skip identical points.
			
			double weight = calcRelativeFitness(other.getPersonalBestFitness()[0]) / (distance*distance);

			double[] random = getRandomVector(randMax * weight);
			
			// Numerator of the weighted centroid.
			numerator = VectorMath.add(numerator, new double[][] { (VectorMath.multiply(random, new double[][] { other.getPersonalBestLocation() }))});
			// Denominator of the weighted centroid.
			denominator = VectorMath.add(denominator,
					new double[][] { random });
		}

		// Attractor position is calculated. Now we need the particle->attractor vector to push the particle
		// on to the next position.
		double[] attractor = VectorMath.divide(numerator, new double[][] { denominator });
		// With no weight from any neighbour (all are the worst ever), nothing pulls: no force.
		for (int i = 0; i < attractor.length; i++) {
			if (denominator[i] == 0) {
				attractor[i] = particle.getLocation()[i];
			}
		}
		double[] delta = VectorMath.subtract(attractor, new double[][] { particle.getLocation() });
		
		return VectorMath.multiply(phi, delta);
	}
	
	private List<Particle> rankDistances(Particle from) {
		Set<Particle> neighbours = neighborhood.getNeighborhoodOf(from);
		ArrayList<PDist> pDists = new ArrayList<PDist>(neighbours.size());
		
		for (Particle p : neighbours) {
			pDists.add(new PDist(p, from));
		}
		
		Collections.sort(pDists);
		
		ArrayList<Particle> result = new ArrayList<Particle>(particles.size());
		
		for(PDist pDist : pDists) {
			result.add(pDist.getParticle());
		}
		
		return result;
	}

	public void register(Particle particle) {
		particles.add(particle);
		neighborhood.register(particle);
	}

	public void initialized(SwarmEvent e) {
		// Here we also calculate the initial velocity.
		step(e);
	}

	public void step(SwarmEvent e) {
		for (Particle k : particles) {
			if (k.getFitness()[0] < worstEverFitness) {
				worstEverFitness = k.getFitness()[0];
			}
			if (k.getFitness()[0] > bestEverFitness) {
				bestEverFitness = k.getFitness()[0]; 
			}
		}
		
		if (decisionRange == null) {
			decisionRange = swarm.getVariableRange();
		}
		
		calcDupWeights();
		
		for (Particle p : particles) {
			if (useGravityModel) {
				nextVels.put(p, calcNextVelGrav(p));
			} else {
				nextVels.put(p, calcNextVelConst(p));
			}
		}
		
	}

	public void deregister(Particle particle) {
		particles.remove(particle);
		dupWeights.remove(particle);
		nextVels.remove(particle);
		neighborhood.deregister(particle);
	}

}
