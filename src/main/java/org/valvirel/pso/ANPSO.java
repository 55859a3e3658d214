package org.valvirel.pso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * A classifier which classifies the population of particles into species based on how near each particle is to the
 * others. Particles stay in the same species if they remain reasonably close to others in the species for a significant
 * number of steps.
 */
public class ANPSO implements SpeciesClassifier {
	/**
	 * Defines the minimum amount of time which particles need to be near each other before they are classified as a
	 * single species;
	 */
	private int minimumSteps = 3;
	/**
	 * Defines the minimum number of particles which need to be in each species.
	 */
	private int minimumParticles = 2;
	/**
	 * Keeps track of how many steps each pair of particles has been near one another. This is used to calculate
	 * whether the both particles in the pair are in the same species.
	 */
	private HashMap<Particle, HashMap<Particle, MutableInteger>> stepsNear = new HashMap<Particle, HashMap<Particle, MutableInteger>>();
	
	/**
	 * Creates an ANPSO instance. The default minimum number of steps to be near is three.
	 */
	public ANPSO() {
	}

	public ANPSO(int minimumSteps) {
		this.minimumSteps = minimumSteps;
	}

	@Override
	public Map<Particle, Integer> classify(Collection<Particle> particles) {
		List<Particle> particlesList;
		if (particles instanceof List) {
			particlesList = (List<Particle>)particles;
		}
		else {
			particlesList = new ArrayList<Particle>(particles); 
		}
		stepsNear.keySet().retainAll(particlesList);

		double[][] particleDists = calculateDistances(particlesList);
		
		double limit = calculateAvgClosestDistance(particleDists);
		
		return buildSpecies(particlesList, particleDists, limit);
	}

	/**
	 * Defines the minimum amount of time which particles need to be near each other before they are classified as a
	 * single species.
	 */
	public int getMinimumSteps() {
		return minimumSteps;
	}

	/**
	 * Defines the minimum amount of time which particles need to be near each other before they are classified as a
	 * single species.
	 */
	public void setMinimumSteps(int minimumSteps) {
		this.minimumSteps = minimumSteps;
	}

	/**
	 * Defines the minimum number of particles which need to be in each species.
	 */
	public int getMinimumParticles() {
		return minimumParticles;
	}

	/**
	 * Defines the minimum number of particles which need to be in each species.
	 */
	public void setMinimumParticles(int minimumParticles) {
		this.minimumParticles = minimumParticles;
	}

	/**
	 * Update the two-dimensional array which keeps track of how long the particles have been near each other. The
	 * distance between a particle and itself is always zero and this is not checked.
	 * <p>
	 * If one particle is seen to be near another particle then the count associated to the pair of 
	 * particles is incremented, otherwise it is decremented and the pair is dropped once the count reaches zero.
	 * Pairs which have been near for at least the minimum number of steps are linked, and the connected groups
	 * of linked particles form the species.
	 */
	private Map<Particle, Integer> buildSpecies(List<Particle> particles, double[][] distances, double limit) {
		MutableInteger[][] stepsTogether = buildStepsNearArray(particles);
		// We need to find a set of particles which either directly, or indirectly (through links to particles which link to them) are connected
		// to at least minimumParticles other particles in the list.

		ArrayList<ArrayList<Integer>> edges = new ArrayList<ArrayList<Integer>>(distances.length);
		// Shared Integer instances, one for each particle index.
		Integer[] integers = new Integer[distances.length];
		for (int i = integers.length - 1; i >= 0; i--) {
			integers[i] = new Integer(i);
		}
		for (int i = 0; i < distances.length; i++) {
			edges.add(new ArrayList<Integer>());
		}
		for (int i = 0; i < distances.length; i++) {
			ArrayList<Integer> currNode = edges.get(i);
			Particle p = particles.get(i);
			HashMap<Particle, MutableInteger> pTimeNear = stepsNear.get(p);
			for (int j = i + 1; j < distances.length; j++) {
				Particle other = particles.get(j);
				if (distances[i][j] < limit) {
					if (stepsTogether[i][j] != null) {
						if (stepsTogether[i][j].getValue() < minimumSteps * 2) {
							stepsTogether[i][j].increment();
						}
					}
					else {
						stepsTogether[i][j] = new MutableInteger(1);
						if (pTimeNear == null) {
							pTimeNear = new HashMap<Particle, MutableInteger>();
							stepsNear.put(p, pTimeNear);
						}
						pTimeNear.put(other, stepsTogether[i][j]);
					}
				}
				else if (stepsTogether[i][j] != null) {
					// Decrement the count and drop the pair once it reaches zero.
					stepsTogether[i][j].decrement();
					if (stepsTogether[i][j].getValue() == 0) {
						stepsTogether[i][j] = null;
						pTimeNear.remove(other);
					}
				}
				if (stepsTogether[i][j] != null && stepsTogether[i][j].getValue() >= minimumSteps) {
					// A link joins both ends, so the search below reaches each end from the other.
					currNode.add(integers[j]);
					edges.get(j).add(integers[i]);
				}
			}
			if (pTimeNear != null && pTimeNear.size() == 0) {
				stepsNear.remove(p);
			}
		}
		
		// Use a depth-first search to extract the connected subgraphs from the entire graph.
		boolean[] visitedNodes = new boolean[distances.length];
		HashMap<Particle, Integer> species = new HashMap<Particle, Integer>();
		for (int i = 0; i < distances.length; i++) {
			if (!(edges.get(i) == null || edges.get(i).isEmpty())) {
				Stack<Integer> stack = new Stack<Integer>();
				stack.push(integers[i]);
				do {
					Integer particleID = stack.pop();
					species.put(particles.get(particleID), integers[i]);
					visitedNodes[particleID] = true;
					for (Integer connectedNode : edges.get(particleID)) {
						if (!visitedNodes[connectedNode]) {
							stack.push(connectedNode);
							visitedNodes[connectedNode] = true;
						}
					}
					// Clear the edges now they've been used - this won't change the enumeration we're doing in the
					// for loop, or the entries in visitedNodes but will help with GC.
					edges.set(particleID, null);
				} while (!stack.isEmpty());
			}
		}
		
		// Remove particles which are not in species of an adequate size
		int[] speciesSizes = new int[distances.length];
		for (int speciesNum: species.values()) {
			speciesSizes[speciesNum]++;
		}
		Iterator<Integer> iterator = species.values().iterator();
		while (iterator.hasNext()) {
			if (speciesSizes[iterator.next()] < minimumParticles) {
				iterator.remove();
			}
		}
		
		return species;
	}

	private MutableInteger[][] buildStepsNearArray(List<Particle> particles) {
		MutableInteger[][] stepsTogether = new MutableInteger[particles.size()][particles.size()];
		for (int particleNum = 0; particleNum < particles.size() - 1; particleNum++) {
			Particle particle = particles.get(particleNum);
			HashMap<Particle, MutableInteger> particleSteps = stepsNear.get(particle);
			if (particleSteps != null) {
				for (int otherParticleNum = particleNum + 1; otherParticleNum < particles.size(); otherParticleNum++) {
					Particle other = particles.get(otherParticleNum);
					MutableInteger steps = particleSteps.get(other);
					if (steps != null) {
						stepsTogether[particleNum][otherParticleNum] = steps;
					}
				}
			}
		}
		return stepsTogether;
	}
 	
	public static double calculateAvgClosestDistance(Collection<Particle> particles) {
		List<Particle> particlesList;
		if (particles instanceof List) {
			particlesList = (List<Particle>)particles;
		}
		else {
			particlesList = new ArrayList<Particle>(particles); 
		}

		double[][] distances = calculateDistances(particlesList);
		return calculateAvgClosestDistance(distances);
	}
	
	public static double calculateAvgClosestDistance(double[][] distances) {
		double closestDistanceSum = 0.0;
		for (int i = 0; i < distances.length; i++) {
			double closestDistance = Double.MAX_VALUE;
			for (int j = 0; j < distances.length; j++) {
				if (i != j && distances[i][j] < closestDistance) {
					closestDistance = distances[i][j];
				}
			}
			closestDistanceSum += closestDistance;
		}
		return closestDistanceSum / distances.length;
	}

	// Computes the distance between each pair of particles.
	public static double[][] calculateDistances(List<Particle> particles) {
		double[][] particleDists = new double[particles.size()][particles.size()];

		for (int particleNum = particles.size() - 1; particleNum >= 0; particleNum--) {
			Particle p = particles.get(particleNum);
			for (int otherParticleNum = particles.size() - 1; otherParticleNum >= 0; otherParticleNum--) {
				Particle other = particles.get(otherParticleNum);
				if (p != other) {
					double distance = VectorMath.length(
							VectorMath.subtract(p.getLocation(), new double[][] { other.getLocation() }));
					particleDists[particleNum][otherParticleNum] = distance;
				}
			}
 		}
		return particleDists;
	}
}
