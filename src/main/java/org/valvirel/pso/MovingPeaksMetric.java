package org.valvirel.pso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

/**
 * Calculates a number of metrics on the most recent peak moves 
 * since the object was created.
 * 
 * Note that this object registers a swarm listener and a peak change
 * observer, so it stays referenced for as long as the swarm and the peaks do.
 * 
 * <br><br>Peak offset<br>
 * Best particle error<br>
 * Known peak fraction
 *
 */
public class MovingPeaksMetric {
	
	private double totalPercentKnownPeaks = 0;
	private double[] errsSinceLastMove;
	private boolean[] knownPeaks;
	private double bestKnownPeakTotalErr = 0; // The error of the best known peak between moves
	private double offlineDistErr = 0;
	private int lastMoveTick = 0;
	private int numTicks = 0;
	private MovingPeaks peaks;
	private Swarm swarm;
	private ArrayList<Double> currentErrorHistory = new ArrayList<Double>();
	
	private boolean useFitness = false;  
	
	public MovingPeaksMetric(Swarm swarm, MovingPeaks peaks) {
		this.swarm = swarm;
		this.peaks = peaks;
		Listener listener = new Listener();
		swarm.addSwarmListener(listener);				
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
	
	public void recordCurrentError() {
		currentErrorHistory.add(peaks.get_current_error());
	}
	
	public double[] getCurrentErrorHistory() {
		double[] result = new double[currentErrorHistory.size()];
		for(int i = currentErrorHistory.size() - 1; i >= 0; i--) {
			result[i] = currentErrorHistory.get(i);
		}
		return result;
	}
	
	public double getOfflineError() {
		return peaks.get_offline_error();
	}
	
	public double getCurrentError() {
		return peaks.get_current_error();
	}
	
	public double getOfflineDistanceError() {
		return offlineDistErr / (double) swarm.getCurrTick();
	}

	public double getPCP() {
		return totalPercentKnownPeaks / (double) swarm.getCurrTick();
	}
	
	public double getBKPE() {
		return bestKnownPeakTotalErr / (double) numTicks;
	}
	
	private void updatePercentKnownPeaks(double[] distances) {
		int numKnownPeaks = 0;
		int numVisiblePeaks = 0;
		
		for(double dist : distances) {
			if(dist != MovingPeaks.HIDDEN) {
				numVisiblePeaks++;
				//+infinity is the code for "visible, but undiscovered."
				if(dist != MovingPeaks.NO_PARTICLES) {
					numKnownPeaks++;
				}
			}
		}
		
		if(numVisiblePeaks == 0) {
			totalPercentKnownPeaks += 1; // If no peaks are visible, all are known.
		} else {
			totalPercentKnownPeaks += (double) numKnownPeaks / numVisiblePeaks;
		}
	}
	
	private void updateMetrics() {		
		double[] peakErrors;
		if(useFitness) {
			peakErrors = peaks.getFitnessDeltasToPeaks(swarm.getParticles());
		} else {
			peakErrors = peaks.getDistancesToPeaks(swarm.getParticles());
		}
		
		updatePercentKnownPeaks(peakErrors);
		
		//Update the per-peak error for this step
		for(int i = 0; i < peakErrors.length; i++) {
			if(peakErrors[i] == MovingPeaks.NO_PARTICLES) {
				knownPeaks[i] = false;
			} else {
				errsSinceLastMove[i] += peakErrors[i];
			}
		}
		
		//Update the offline distance error for this step
		Particle closestParticle = peaks.getClosestToBestPeak(swarm.getParticles());
		offlineDistErr += VectorMath.distance(closestParticle.getPersonalBestLocation(),
				 peaks.getPeakPositions()[peaks.getMaximumPeak()]);
	}
	
	public double getCurrError(int peakNum) {
		if(useFitness) {
			return peaks.getFitnessDeltasToPeaks(swarm.getParticles())[peakNum];
		} else {
			return peaks.getDistancesToPeaks(swarm.getParticles())[peakNum];
		}
	}
	
	private void peaksMoved() {
		//Update BKPE
		int bestPeak = getBestKnownPeak();
		if(bestPeak != -1) {
			bestKnownPeakTotalErr += errsSinceLastMove[bestPeak];
			
			//Update BKPE ticks
			numTicks += swarm.getCurrTick() - lastMoveTick;
		}
		lastMoveTick = swarm.getCurrTick();
		
		//Reset per-peak errors and known peaks
		Arrays.fill(errsSinceLastMove, 0);
		Arrays.fill(knownPeaks, true);
	}
	
	public int getBestKnownPeak() {
		int bestPeak = -1;
		double bestFitness = Double.NEGATIVE_INFINITY;
		for(Particle p : swarm.getParticles()) {
			int peakNum = peaks.getPeakAt(p.getPersonalBestLocation());
			if(peakNum == -1 || !knownPeaks[peakNum] || peaks.isPeakHidden(peakNum)) {
				continue;
			}
			
			double fitness = peaks.dummy_eval(p.getPersonalBestLocation());
			if(fitness > bestFitness) {
				bestFitness = fitness;
				bestPeak = peakNum;
			}
		}
		return bestPeak;
	}
	
	private class Listener implements Observer, SwarmListener {
		public void update(Observable o, Object arg) {
			peaksMoved();
		}
		
		public void step(SwarmEvent e) {
			updateMetrics();
		}
		
		public void initialized(SwarmEvent e) {
			/*nothing to do here*/
		}
	}
}
