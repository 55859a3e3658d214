package org.valvirel.pso;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Monitors a species neighborhood and highlights which species found an optimal.
 * 
 */
public class SpeciesNeighborhoodMonitor {

	private Swarm swarm;

	private SpeciesNeighborhood neighborhood;

	private SwarmDisplay2D display;

	private double requiredFitnessAccuracy = 0.1;

	private double optimalFitness = Double.NaN;

	/**
	 * Creates a new instance.
	 * 
	 * @param neighborhood
	 *            the neighborhood to monitor
	 * @param swarm
	 *            the swarm the neighborhood belongs to
	 */
	public SpeciesNeighborhoodMonitor(final Swarm swarm, final SpeciesNeighborhood neighborhood) {
		this(swarm, neighborhood, null);
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param neighborhood
	 *            the neighborhood to monitor
	 * @param swarm
	 *            the swarm the neighborhood belongs to
	 * @param display
	 *            swarm display to monitor
	 */
	public SpeciesNeighborhoodMonitor(final Swarm swarm, final SpeciesNeighborhood neighborhood,
			final SwarmDisplay2D display) {
		this.swarm = swarm;
		this.neighborhood = neighborhood;
		this.display = display;
	}

	/**
	 * Gets the fitness accuracy that must be attained in order for a species to be determined to be converged
	 * onto an optimal.
	 * 
	 * @return the accuracy required for a species to converge onto an optimal
	 * @see #setRequiredFitnessAccuracy(double)
	 */
	public double getRequiredFitnessAccuracy() {
		return this.requiredFitnessAccuracy;
	}

	/**
	 * Sets the fitness accuracy that must be attained in order for a species to be determined to be converged
	 * onto an optimal.
	 * <p>
	 * Defaults to <code>0.1</code>.
	 * </p>
	 * 
	 * @param requiredFitnessAccuracy
	 *            the accuracy required for a species to converge onto an optimal
	 */
	public void setRequiredFitnessAccuracy(final double requiredFitnessAccuracy) {
		this.requiredFitnessAccuracy = requiredFitnessAccuracy;
	}

	/**
	 * Finds all species that are converged onto (within <var>f(optimal
	 * fitness)+</var>{@link #requiredFitnessAccuracy optimalFitnessAccuracy}) an optimal.
	 * 
	 * @param distance
	 *            the radius to find local optima within. set to <code>negative</code> for no restriction.
	 * @return all species that are converged onto an optimal
	 */
	public Set<Set<Particle>> findSpeciesOnOptima(final double distance) {
		Set<Set<Particle>> species = new HashSet<Set<Particle>>();
		for (Species currS : this.neighborhood.getAllSpecies()) {
			Set<Particle> currSParticles = new HashSet<Particle>();
			currSParticles.addAll(currS.getParticles());
			species.add(currSParticles);
		}
		HashMap<Particle, Set<Particle>> speciesBests = new HashMap<Particle, Set<Particle>>();
		Set<Set<Particle>> speciesOnOptima = new HashSet<Set<Particle>>();
		double bestFitness = Double.NEGATIVE_INFINITY;
		for (Set<Particle> currSpecies : species) {
			ArrayList<Particle> csList = new ArrayList<Particle>(currSpecies);
			Collections.sort(csList, new FitnessComparator(true));
			Particle best = csList.get(csList.size() - 1);
			speciesBests.put(best, currSpecies);
			double speciesBestFitness = csList.get(csList.size() - 1).getPersonalBestFitness()[0];
			if (speciesBestFitness > bestFitness) {
				bestFitness = speciesBestFitness;
			}
		}
		if (!Double.isNaN(this.optimalFitness)) {
			bestFitness = this.optimalFitness;
		}
		// find the total number of local optima, and mark species accordingly
		BranchNode rootNode = new BranchNode(this.swarm.getVariableRange());
		for (Particle p : speciesBests.keySet()) {
			if (bestFitness - p.getPersonalBestFitness()[0] < this.requiredFitnessAccuracy) {
				if (distance < 0) {
					speciesOnOptima.add(speciesBests.get(p));
				} else {
					Set<LeafNode> closeOptima = rootNode.getAllLeafNodesNear(p.getLocation(), distance);
					if (closeOptima.size() == 0) {
						speciesOnOptima.add(speciesBests.get(p));
						rootNode.add(p.getLocation());
					}
				}
			}
		}
		return speciesOnOptima;
	}

	/**
	 * Gets the display the neighborhood is monitored by.
	 * 
	 * @return the swarm display the neighborhood is monitored by
	 * @see #setDisplay(SwarmDisplay2D)
	 */
	public SwarmDisplay2D getDisplay() {
		return this.display;
	}

	/**
	 * Sets the display the neighborhood is monitored by.
	 * 
	 * @param display
	 *            the display to monitor
	 * @see #updateDisplay()
	 */
	public void setDisplay(final SwarmDisplay2D display) {
		this.display = display;
	}

	/**
	 * Highlights species which have found optimals.
	 * 
	 * @see #setDisplay(SwarmDisplay2D)
	 */
	public void updateDisplay() {
		if (this.display == null) {
			return;
		}
		Set<Set<Particle>> speciesOnOptima = this.findSpeciesOnOptima(-1);
		for (Particle p : this.swarm.getParticles()) {
			this.display.setParticleColor(p, null);
		}
		for (Species species : this.neighborhood.getAllSpecies()) {
			boolean onOptima = speciesOnOptima.contains(new HashSet<Particle>(species.getParticles()));
			for (Particle p : species.getParticles()) {
				if (onOptima) {
					this.display.setParticleColor(p, Color.GREEN);
				} else {
					this.display.setParticleColor(p, Color.CYAN);
				}
			}
		}
		
	}

	/**
	 * Gets the optimal fitness.
	 * <p>
	 * Defaults to {@link Double#NaN}. If NaN, the current optimal is used.
	 * </p>
	 * 
	 * @return the optimal fitness considered to have been found
	 */
	public double getOptimalFitness() {
		return this.optimalFitness;
	}

	/**
	 * Sets the optimal fitness.
	 * 
	 * @param optimalFitness
	 *            the optimal fitness to be considered found
	 * @see #getOptimalFitness()
	 */
	public void setOptimalFitness(final double optimalFitness) {
		this.optimalFitness = optimalFitness;
	}

}
