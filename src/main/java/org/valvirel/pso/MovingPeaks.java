package org.valvirel.pso;

import java.util.Arrays;
import java.util.Collection;
import java.util.Observable;

import peaks.Peak_Function;
import peaks.movpeaks;

/**
 * A dynamic problem consisting of many moving peaks in n dimensions. The fitness
 * function moves the peaks as the algorithm progresses.
 *
 */
public class MovingPeaks extends movpeaks implements FitnessFunction {

	/** Returned by {@link #getDistancesToPeaks(Collection)} and {@link #getFitnessDeltasToPeaks(Collection)} to
	 * indicate that a peak is hidden. */
	public static final double HIDDEN = -1;
	
	/** Returned by {@link #getDistancesToPeaks(Collection)} and {@link #getFitnessDeltasToPeaks(Collection)} to
	 * indicate that there are no particles close to a peak. */
	public static final double NO_PARTICLES = Double.POSITIVE_INFINITY;
	
	private boolean[] hiddenPeaks = null;
	
	private ChangeableObservable peakChangeObservable = new ChangeableObservable();
	private ChangeableObservable evalObservable = null; 	// Observable also gets fired upon evaluation.
												// May be expensive if used, so only initialized
												// on demand in getEvalObservable()
	
	/**
	 * Initializes the problem.
	 * @param numPeaks Number of peaks in the problem.
	 * @param dimensions Number of dimensions in the problem.
	 */
	public MovingPeaks(int numPeaks, int dimensions) {
		super(numPeaks);
		
		movpeaks.geno_size = dimensions;
		
		init_peaks();
	}
	
	public double getFitness(double[] location) {
		if(evalObservable != null) {
			evalObservable.setChanged();
			evalObservable.notifyObservers(this);
		}
		
		return eval_movpeaks(location);
	}

	public int getNumVariables() {
		return movpeaks.geno_size;
	}

	public Range[] getPreferredRanges() {
		Range range = new Range(getMinCoordinate(), getMaxCoordinate());
		
		Range[] result = new Range[getNumVariables()];
		Arrays.fill(result, range);
		
		return result;
	}
	
	/**
	 * @return The number of peaks in the function.
	 */
	public int getNumPeaks() {
		return movpeaks.peak.length;
	}
	
	/**
	 * @return An observable that fires when the peaks are about to change (as commanded by {@link #change_peaks()}),
	 * so that its observers see the peaks that are ending.
	 */
	public Observable getPeakChangeObservable() {
		return peakChangeObservable;
	}

	/**
	 * @return An observable that fires when the function is evaluated.
	 * In order to avoid this being unecessarily costly, this observable is only initialized on the first
	 * call to this method. 
	 */
	public Observable getEvalObservable() {
		if(evalObservable == null) {
			evalObservable = new ChangeableObservable();
		}
		
		return evalObservable;
	}
	
	/**
	 * Returns the distance from each peak that is closest to any particle in the swarm. 
	 * @param particles The particles from which to calculate distances. It is those particles'
	 * personalBestLocation members that are used for the calculations.
	 * @return An array of distances for each peak in the problem where the nth value is the
	 * distance from the nth peak. If a particle is closest to multiple peaks, the distance
	 * is calculated only for the closest peak.  Values will be HIDDEN if the corresponding
	 * peak is hidden, and NO_PARTICLES if no particles are close to the corresponding peak.
	 */
	public double[] getDistancesToPeaks(Collection<Particle> particles) {
		double[] result = new double[getNumPeaks()];
		Arrays.fill(result, NO_PARTICLES);
		
		for(int i = 0; i < getNumPeaks(); i++) {
			if(isPeakHidden(i)) result[i] = HIDDEN;
		}
		
		for(Particle p : particles) {
			int peakNum = getPeakAt(p.getPersonalBestLocation());
			if(peakNum == -1) continue; // On the basis function, near no peak.
			double distance = VectorMath.length(VectorMath.subtract(p.getPersonalBestLocation(), new double[][] { getPeakPositions()[peakNum] }));
			if(distance < result[peakNum]) result[peakNum] = distance;
		}
		
		return result;
	}
	
	/**
	 * Returns an array containing the minimum fitness deltas from every particle to the peaks.
	 * The fitness delta is simply the difference in fitness between the particle and the peak,
	 * not counting noise.
	 * @param particles The particles from which to calculate fitness deltas. It is those particles'
	 * personalBestLocation members that are used for the calculations.
	 * @return An array where the nth value is the fitness delta of the particle closest to the nth
	 * peak. 
	 * @see #getDistancesToPeaks(Collection)
	 */
	public double[] getFitnessDeltasToPeaks(Collection<Particle> particles) {
		double[] peakHeights = getPeakHeights();
		double[] result = new double[getNumPeaks()];
		Arrays.fill(result, NO_PARTICLES);
		
		for(int i = 0; i < getNumPeaks(); i++) {
			if(isPeakHidden(i)) result[i] = HIDDEN;
		}
		
		for(Particle p : particles) {
			int peakNum = getPeakAt(p.getPersonalBestLocation());
			if(peakNum == -1) continue; // On the basis function, near no peak.
			double fitness = peakHeights[peakNum] - dummy_eval(p.getPersonalBestLocation());
			if(fitness < result[peakNum]) result[peakNum] = fitness;
		}
		
		return result;
	}
	
	/**
	 * @param particles Collection of particles to search through.
	 * @return The particle (as found in particles) closest to the peak with the maximum height.
	 */
	public Particle getClosestToBestPeak(Collection<Particle> particles) {
		return getClosestToPeak(getMaximumPeak(), particles);
	}
	
	/**
	 * @param peakNum The peak number (see {@link #getMaximumPeak()})
	 * @param particles The collection of particles from which to search.
	 * @return The particle closest to peakNum in the given collection.
	 */
	public Particle getClosestToPeak(int peakNum, Collection<Particle> particles) {
		Particle best = null;
		double bestDist = Double.POSITIVE_INFINITY;
		
		double[] peakPos = getPeakPositions()[peakNum];
		for(Particle p : particles) {
			double dist = VectorMath.distance(peakPos, p.getPersonalBestLocation());
			if(dist < bestDist) {
				bestDist = dist;
				best = p;
			}
		}
		
		return best;
	}
	
	/**
	 * @param peakNum The peak number (refer to {@link #getMaximumPeak()}).
	 * @return Whether the peak is hidden or not. The peak is hidden when it is not dominant
	 * in its local area.
	 */
	public boolean isPeakHidden(int peakNum) {
		if(hiddenPeaks == null) {
			hiddenPeaks = new boolean[getNumPeaks()];
		
			// Recalculate.
			for(int i = 0; i < getNumPeaks(); i++) {
				hiddenPeaks[i] = i != getPeakAt(getPeakPositions()[i]);
			}
		}
		
		return hiddenPeaks[peakNum];
	}
	
	/**
	 * Use {@link #pf} to evaluate the peaks at a particular location.
	 * @param point The location where the peaks are to be measured.
	 * @return The peak number at location.
	 */
	public int getPeakAt(double[] point) {
		double maximum = Double.NEGATIVE_INFINITY;
		int heighestPeak = 0;

		for (int i = 0; i < number_of_peaks; i++) {
			double peakValue = pf.calculate(point, i);
			if (peakValue > maximum) {
				maximum = peakValue;
				heighestPeak =i;
			}
		}
		if (use_basis_function) {
			double basisValue = bf.calculate(point);
			if (maximum < basisValue) {
				heighestPeak = -1;
			}
		}
		return heighestPeak;
	}
	
	// Expose pf field.
	public void setPeakFunction(Peak_Function pf) {
		this.pf = pf;
	}
	
	public Peak_Function getPeakFunction() {
		return pf;
	}
	
	public void change_peaks() {
		peakChangeObservable.setChanged();
		peakChangeObservable.notifyObservers(this);
		
		super.change_peaks();
		hiddenPeaks = null;
	}
	
	// Expose vlength field
	public double getSeverity() {
		return vlength;
	}
	
	public void setSeverity(double severity) {
		vlength = severity;
	}
	
	private static class ChangeableObservable extends Observable {
		protected void setChanged() {
			super.setChanged();
		}
	}
}
