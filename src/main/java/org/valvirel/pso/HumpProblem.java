package org.valvirel.pso;

import java.util.Arrays;

/**
 * Represents a continuous multi-dimensional fitness function with multiple peaks.
 *
 */
public class HumpProblem implements FitnessFunction {

	public static final double RANDOM = -1;
	
	private int parameters;
	private Peak[] peaks;
	private boolean useBasisFunction = false;
	/** The recommended maximum peak radius; random radii stay below it. */
	private double recMax;
	
	private static final Range range = new Range(0, 1);
	
	/**
	 * Initializes the problem with random radii, heights and exponents.
	 * 
	 * @param parameters			The number of parameters to the fitness function.
	 * @param numPeaks				The number of peaks in the fitness function
	 */
	public HumpProblem(int parameters, int numPeaks) {
		this(parameters, numPeaks, RANDOM, RANDOM, RANDOM);
	}
	
	public HumpProblem(int parameters, int numPeaks, double radius, double height, double alpha) {
		recMax = 0.5 * Math.pow(numPeaks, -1/(double)parameters);

		this.parameters = parameters;
		peaks = new Peak[numPeaks];
		
		if (radius > recMax) {
			System.out.println("WARNING: Peak radius=" + radius + " is larger than the recommended maximum (" + recMax + ")");
			System.out.println("Trying to place peaks...");
		}
		
		// Place all the peaks. Placement gets harder as the radii and the number of parameters grow;
		// if there is no room left, this never finishes.
		for (int i = 0; i < numPeaks; i++) {
			peaks[i] = new Peak(radius, height, alpha);
		}
		
		if (radius > recMax) {
			System.out.println("Successfully placed all peaks.");
		}
	}
	
	public double getFitness(double[] location) {
		double max = peaks[0].getHeight(location);
		for (int i = 1; i < peaks.length; i++) {
			double height = peaks[i].getHeight(location); 
			if (height > max) {
				max = height;
			}
		}
		return max;
	}

	public int getNumVariables() {
		return parameters;
	}

	public Range[] getPreferredRanges() {
		Range[] result = new Range[parameters];
		Arrays.fill(result, range);
		return result;
	}

	private double distToNearestPeakEdge(double[] location) {
		double min = Double.POSITIVE_INFINITY;
		for (int i = 0; i < peaks.length; i++) {
			if (peaks[i] == null) break;
			double dist = peaks[i].getDistanceToEdge(location);
			if (dist < min) {
				min = dist;
			}
		}
		return min;
	}
	
	public boolean isUseBasisFunction() {
		return useBasisFunction;
	}

	public void setUseBasisFunction(boolean useBasisFunction) {
		this.useBasisFunction = useBasisFunction;
	}

	private class Peak {
		
		public double[] location;
		public double h;
		public double r;
		public double alpha;
		
		public Peak(double radius, double height, double alpha) {

			if (height == RANDOM) {
				h = Math.random();
			} else {
				h = height;
			}
			if (alpha == RANDOM) {
				this.alpha = Math.random();
			} else {
				this.alpha = alpha;
			}
			
			
			this.location = new double[HumpProblem.this.getNumVariables()];
			double distToNearest;
			do {
				for (int i = 0; i < HumpProblem.this.getNumVariables(); i++) {
					location[i] = Math.random() * range.getSize() + range.getMin();
				}
				distToNearest = HumpProblem.this.distToNearestPeakEdge(location);
				if (radius != RANDOM) {
					distToNearest -= radius;
				}
			}
			while (distToNearest <= 0);
			// If user has specified radius, it will be within the closest distance. Otherwise,
			// we will pick a random radius that is within the distance and the recommended maximum.
			if (radius != RANDOM) {
				r = radius;
			} else {	
				r = Math.min(distToNearest, recMax) * (1 - Math.random());
			}
		}
		
		public double getHeight(double[] x) {
			double distance = VectorMath.distance(location, x);
			
			if(useBasisFunction && distance > r) return 0;
			
			return h * (1 - Math.pow(distance / r, alpha));
		}
		
		public double getDistanceToEdge(double[] x) {
			return VectorMath.distance(location, x) - r;
		}
		
	}
}
