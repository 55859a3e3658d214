/*
 * Measures how well a PSOModel swarm tracks a MovingPeaks landscape. Each updateMetrics call wraps
 * every agent in an adapter Particle so the landscape's helper methods can give per-peak distances
 * or fitness deltas. These feed a running peak-coverage fraction, per-peak error sums and an
 * offline distance error. An observer on the landscape calls peaksMoved when the peaks change,
 * which banks the error of the best still-known peak and resets the per-peak state. The getters
 * divide running totals by tick counts.
 */
package peaks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

import org.valvirel.pso.ConstrictionPSO;
import org.valvirel.pso.DeJongF1;
import org.valvirel.pso.MovingPeaks;
import org.valvirel.pso.Particle;
import org.valvirel.pso.Swarm;
import org.valvirel.pso.VectorMath;

public class XDMovingPeaksMetric {
	private PSOModel swarm;
	private MovingPeaks	peaks;
	
	/**
	 * When true, per-peak errors are fitness deltas instead of distances.
	 */
	private boolean useFitness = false;
	private double totalPercentKnownPeaks = 0.0;

	/**
	 * Per-peak sums of error since the last peak change, reset in peaksMoved.
	 */
	private double[] errsSinceLastMove;
	/**
	 * A peak stays known until an update since the last change finds no particles for it.
	 */
	private boolean[] knownPeaks;
	
	private double bestKnownPeakTotalErr = 0.0;
	
	private double offlineDistErr = 0.0;
	
	private int lastMoveTick = 0;
	/**
	 * Counts only ticks in intervals whose error was added to bestKnownPeakTotalErr.
	 */
	private int numTicks = 0;
	
	public XDMovingPeaksMetric(PSOModel swarm, MovingPeaks peaks) {
		this.swarm = swarm;
		this.peaks = peaks;
		// Adds a fitness function to the adapter's shared static swarm, once for each metric
		// built.
		AgentParticle.initialise(swarm.getDimension());
		Listener listener = new Listener();
		peaks.getPeakChangeObservable().addObserver(listener);
		errsSinceLastMove = new double[peaks.getNumPeaks()];
		knownPeaks = new boolean[peaks.getNumPeaks()];
		Arrays.fill(knownPeaks, true);
	}
	public boolean isUseFitness() {
		return useFitness;
	}

	public void setUseFitness(boolean useFitness) {
		this.useFitness = useFitness;
	}

	public double getOfflineError() {
		return peaks.get_offline_error();
	}
	
	public double getCurrentError() {
		return peaks.get_current_error();
	}
	
	public double getOfflineDistanceError() {
		return offlineDistErr / (int) swarm.getTickCount();
	}
	
	public double getPCP() {
		return totalPercentKnownPeaks / (int) swarm.getTickCount();
	}
	
	public double getBKPE() {
		// Stays NaN until peaksMoved has found a best known peak with a later tick.
		return bestKnownPeakTotalErr / numTicks;
	}
	
	/**
	 * HIDDEN marks an invisible peak, and NO_PARTICLES marks a visible peak with no particles. For
	 * example, {1.2, NO_PARTICLES, HIDDEN} gives 1 known of 2 visible and adds 0.5.
	 */
	private void updatePercentKnownPeaks(double[] distances) {
		int numKnownPeaks = 0;
		int numVisiblePeaks = 0;
		for (double dist : distances) {
			if (dist != MovingPeaks.HIDDEN) {
				numVisiblePeaks++;
				if (dist != MovingPeaks.NO_PARTICLES) numKnownPeaks++;
			}
		}
		// If there are no visible peaks we can take this as we know all of the
		// visible peaks
		if (numVisiblePeaks == 0) totalPercentKnownPeaks += 1;
		else totalPercentKnownPeaks += (double) numKnownPeaks / numVisiblePeaks;
	}
	
	public void updateMetrics() {
		// Wraps the agents on each call; the adapters read the agents' arrays directly.
		ArrayList particles = new ArrayList(this.swarm.agentList.size());
		for (Object agent : this.swarm.agentList) {
			particles.add(new AgentParticle((PSOAgent) agent));
		}
		double[] peakErrors;
		if (useFitness) {
			peakErrors = peaks.getFitnessDeltasToPeaks(particles);
		} else {
			peakErrors = peaks.getDistancesToPeaks(particles);
		}
		updatePercentKnownPeaks(peakErrors);
		
		for (int i = 0; i < peakErrors.length; i++) {
			if (peakErrors[i] == MovingPeaks.NO_PARTICLES) {
				// A peak marked unknown here is skipped by getBestKnownPeak until the next peak
				// change.
				knownPeaks[i] = false;
			} else if (peakErrors[i] != MovingPeaks.HIDDEN) {
				errsSinceLastMove[i] += peakErrors[i];
			}
		}
		Particle closestParticle = peaks.getClosestToBestPeak(particles);
		
		// Distance from the personal best of the particle chosen for the best peak to that maximum
		// peak's position.
		offlineDistErr += VectorMath.distance(closestParticle.getPersonalBestLocation(), peaks.getPeakPositions()[peaks.getMaximumPeak()]);
	}
	
	public double getCurrError(int peakNum) {
		ArrayList particles = new ArrayList(this.swarm.agentList.size());
		for (Object agent : this.swarm.agentList) {
			particles.add(new AgentParticle((PSOAgent) agent));
		}
		if (useFitness) {
			// peakNum must be a valid peak index.
			return peaks.getFitnessDeltasToPeaks(particles)[peakNum];
		} else {
			return peaks.getDistancesToPeaks(particles)[peakNum];
		}
	}
	
	private void peaksMoved() {
		int bestPeak = getBestKnownPeak();
		// With no known visible peak, the interval adds no error and no ticks. For example, a last
		// move at tick 10 and a change at tick 25 add 15 ticks.
		if (bestPeak != -1) {
			bestKnownPeakTotalErr += errsSinceLastMove[bestPeak];
			numTicks += (int) swarm.getTickCount() - lastMoveTick;
		}
		lastMoveTick = (int) swarm.getTickCount();
		Arrays.fill(errsSinceLastMove, 0.0);
		Arrays.fill(knownPeaks, true);
	}
	
	/**
	 * Returns the peak under a personal best with the highest dummy_eval among known, unhidden
	 * peaks, or -1.
	 */
	public int getBestKnownPeak() {
		int bestPeak = -1;
		double bestFitness = Double.NEGATIVE_INFINITY;
		ArrayList particles = new ArrayList(this.swarm.agentList.size());
		for (Object agent : this.swarm.agentList) {
			particles.add(new AgentParticle((PSOAgent) agent));
		}
		for (Object particle : particles) {
			Particle p = (Particle) particle;
			int peakNum = peaks.getPeakAt(p.getPersonalBestLocation());
			if (peakNum != -1 && knownPeaks[peakNum] && !peaks.isPeakHidden(peakNum)) {
				double fitness = peaks.dummy_eval(p.getPersonalBestLocation());
				if (fitness > bestFitness) {
					bestFitness = fitness;
					bestPeak = peakNum;
				}
			}
		}
		return bestPeak;
	}
	
	private class Listener implements Observer {
		public void update(Observable o, Object arg) {
			peaksMoved();
		} 
	}
	
	// This class allows us to reuse some of the existing PSO functions.
	private static class AgentParticle extends Particle {

		/**
		 * Shared swarm that only gives adapters a swarm and movement model to construct with.
		 */
		private static final Swarm swarm = new Swarm();
		static {
			swarm.setDefaultMovementModel(new ConstrictionPSO(swarm));
		}
		
		public static void initialise(int dimensions) {
			swarm.addFitnessFunction(new DeJongF1(dimensions));
		}
		
		private PSOAgent delegate;
		
		public AgentParticle(PSOAgent delegate) {
			super(delegate.present, delegate.v, swarm, swarm.getDefaultMovementModel());
			this.delegate = delegate;
			// Takes the new adapter out of the shared swarm; adapters act only as views of their
			// agent.
			swarm.removeParticle(this);
		}
		
		/**
		 * These overrides return the agent's live arrays, and fitness values come as one-element
		 * arrays.
		 */
		@Override
		public double[] getFitness() {
			return new double[]{delegate.fitnessValue};
		}

		@Override
		public double[] getLocation() {
			return delegate.present;
		}

		public double[] getPersonalBestFitness() {
			return new double[]{delegate.pbestValue};
		}

		public double[] getPersonalBestLocation() {
			return delegate.pbest;
		}

		public double[] getVelocity() {
			return delegate.v;
		}

	}
	
}
