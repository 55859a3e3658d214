package org.valvirel.pso;

import Jama.Matrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Reads a set of (location, value) pairs from a species, and tries to find a peak in that.
 * Once a new peak is discovered, a particle of the species is sent to it.
 */
public class RegressionHeuristic implements SpeciesClassifier {
    
    /** The maximum number of extraneous points to allow. Once over 
     * (the minimum number of points + maxExcessPoints), the worst ones
     * will be discarded.
     */
    private int maxExcessPoints = 10;

    /** The number of steps between invocations of the cleanup method */
    private static final int CLEANUP_INTERVAL = 50; 
    
    /** The swarm to get peak info from */
    private Swarm swarm;
    
    /** Delegate we use to balance our species for us before running our own methods */
    private SpeciesTracker tracker;
    
    /** Guessed peaks further than this from a species' seed point are ignored */
    private double maxDist;
    
    /** Some samples of points on our target function's surface */
    private HashMap<Species, List<double[]>> sampledPoints;
    
    /** The order of our polynomial */
    private int power = 2;
    
    /** The time remaining before the next cleanup operation, in steps */
    private int timeToCleanup;
    
    /** Should we send the worst particle to the guessed location instead of evaluating it ourselves first? */
    private boolean useWorstForCheck = true;
    
    /** The number of times we got it right */
    private int hits = 0;
    
    /** The total number of times we made a guess */
    private int attempts = 0; 

    /**
     * Make a new peak position guesser.
     * @param delegate The classifier used to form the species
     * @param swarm Our swarm
     * @param maxDist Maximum distance from current location to pursue
     */
    public RegressionHeuristic(SpeciesClassifier delegate, Swarm swarm, double maxDist) {
        this.timeToCleanup = CLEANUP_INTERVAL;
        this.swarm = swarm;
        this.sampledPoints = new HashMap<Species, List<double[]>>();
        this.tracker = new SpeciesTracker(delegate, swarm);
        this.maxDist = maxDist;
    }
    
    /**
     * Construct a new peak position guesser.
     * @param delegate The classifier used to form the species
     * @param swarm Our swarm
     * @param maxDist Maximum distance from current location to pursue
     * @param changeListener The place where we get notified of fitness function changes,
     * or <code>null</code>
     */
    public RegressionHeuristic(SpeciesClassifier delegate, Swarm swarm, double maxDist, FitnessChangeListener changeListener) {
        this(delegate, swarm, maxDist);
        // Clear our internal memory when the function changes
        if (changeListener != null) {
            changeListener.addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object condition) {
                    clearMemory();
                }
            });
        }
    }

    @Override
    public Map<Particle, Integer> classify(Collection<Particle> particles) {
        Map<Particle, Integer> result = tracker.classify(particles);
        
        for (Species species : tracker.getAllSpecies()) {
            double[] peak = guessPeakLocation(species);
            
            // Only pursue guesses close enough to the species' seed
            if (peak != null && VectorMath.distance(species.getSeed(), peak) < maxDist) {
                peak = swarm.sanitizeLocation(peak);
                
                ArrayList<Particle> speciesP = new ArrayList<Particle>();
                speciesP.addAll(species.getParticles());
                if (useWorstForCheck) {
                    // Move the worst particle to that position, and see if it's better than the old peak
                    Particle worst = Collections.min(speciesP, new FitnessComparator(true));
                    worst.setLocation(peak);
                    worst.setStepsUntilActive(1);
                    double newFitness = worst.getFitness()[0];
                    double oldFitness = species.getSeedFitness()[0];
                    if (newFitness > oldFitness) {
                        // We spotted a better point
                        hits++;
                    }
                } else {
                    // Test the new peak ourselves
                    double oldBest = species.getSeedFitness()[0];
                    double guessedFitness = swarm.calculateFitness(peak)[0];
                    if (guessedFitness > oldBest) {
                        // This new maximum's better. Send our particle to investigate it.
	                    Particle worst = Collections.min(speciesP, new FitnessComparator(true));
	                    worst.setLocation(peak);
	                    worst.setStepsUntilActive(1);
	                    hits++;
                    }
                }
                attempts++;
            }
        }
        
        return result;
    }


    /**
     * Figures out approximately where on the function surface the peak is located.
     * @param species The species that we're currently searching for.
     * @return An array of doubles, representing a location in the cartesian plane.
     */
    public double[] guessPeakLocation(Species species) {
        // Advance our counter until cleanup is due
        timeToCleanup--;
        if (timeToCleanup < 0) {
            cleanUp();
            timeToCleanup = CLEANUP_INTERVAL;
        }
        return cleanupAndCheck(species);
    }
    
    /**
     * Clears out the list of cached locations for all species that have since
     * become extinct.
     */
    private void cleanUp() {
        Iterator<Species> iterator = sampledPoints.keySet().iterator();
        while(iterator.hasNext()) {
            Species test = iterator.next();
            if (test.isExtinct())
                // Remove the entry if its species is extinct
                iterator.remove();
        }
    }

    /**
     * Updates the list of sampled points in the species.
     * Then computes the best peak location from the species.
     * @param species the species to use points from
     * @return An array of doubles indicating where on the search surface we think
     * the peak is located. <code>null</code> if a peak wasn't discovered.
     */
    private double[] cleanupAndCheck(Species species) {
        // Discover how many points we need to fit the surface
        int variables = swarm.getNumVariables();
        int pointsNeeded = numPointsNeeded(variables);
        
        // The stored points of interest for the current species
        List<double[]> points = sampledPoints.get(species);
        // If the current species does not have them, create a place to store them
        if (points == null) {
            points = new ArrayList<double[]>();
            sampledPoints.put(species, points);
        }
        
        // Store each particle's location, followed by its fitness
        for (Particle p : species.getParticles()) {
            double[] newPoint = new double[variables + 1];
            System.arraycopy(p.getLocation(), 0, newPoint, 0, variables);
            newPoint[newPoint.length - 1] = p.getFitness()[0];
            points.add(newPoint);
        }
        
        // Sort by descending fitness
        Collections.sort(points, Collections.reverseOrder(new Comparator<double[]>() {
            @Override
            public int compare(double[] first, double[] second) {
                // Just look at the fitness
                if (first[first.length - 1] < second[second.length - 1]) {
                    return -1;
                } else if (first[first.length - 1] > second[second.length - 1]) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }));
        
        // Throw away the worst points
        for (int i = points.size() - 1; i >= (maxExcessPoints + pointsNeeded); i--)
            points.remove(i);

        return getPeakLoc(species);
    }

    /**
     * Calculate the ideal peak location.
     * @param species the species to use points from
     * @return the peak location, or <code>null</code> if we don't
     * have enough points to construct such a thing.
     */
    private double[] getPeakLoc(Species species) {        
        int numDimensions = swarm.getNumVariables();
        
        List<double[]> knownPoints = sampledPoints.get(species);
        
        if (knownPoints != null && knownPoints.size() >= numPointsNeeded(numDimensions)) {
            // Segregate into points and fitnesses
            double[] fitnesses = new double[knownPoints.size()];
            for (int i = 0; i < fitnesses.length; i++)
                fitnesses[i] = knownPoints.get(i)[numDimensions];
            double[][] points = new double[knownPoints.size()][];
            for (int i = 0; i < points.length; i++) {
                for (int j = 0; j < numDimensions; j++) {
                    points[i] = new double[numDimensions];
                    System.arraycopy(knownPoints.get(i), 0, points[i], 0, numDimensions);
                }
            }
            
            return findSurfaceMaximum(power, points, fitnesses);
        }
        return null;
    }
    
    /**
     * Returns the maximum number of extraneous data points to keep before purging.
     * @return An integer indicating the number of points beyond what's necessary to store.
     */
    public int getMaxExcessPoints() {
        return maxExcessPoints;
    }

    /**
     * Sets the number of extra points to keep in a species. Once the species has 
     * more than (numVariables * power + 1 + maxExcessPoints) points, it discards
     * its worst ones.
     */
    public void setMaxExcessPoints(int maxExcessPoints) {
        this.maxExcessPoints = maxExcessPoints;
    }

    /**
     * Returns the number of successful guesses we've made. These are cases where 
     * the guessed location is better than the species' seed.
     * @return number of times that our guesses were better than what we had before
     */
    public int getHits() {
        return hits;
    }

    /**
     * Returns the number of attempts we've made to try finding a better location
     * than the one we have (the seed location).
     * @return a non-negative integer
     */
    public int getAttempts() {
        return attempts;
    }
    
    /**
     * @return true if the worst particle is always sent to the guessed location
     * to check it, false if the guessed location is evaluated first and a particle
     * is only sent if it is better than the seed.
     */
    public boolean isUseWorstForCheck() {
        return useWorstForCheck;
    }

    /**
     * If true, the worst particle is always sent to the guessed location to check it.
     * If false, the guessed location is evaluated first and a particle is only sent
     * if it is better than the seed.
     */
    public void setUseWorstForCheck(boolean useWorstForCheck) {
        this.useWorstForCheck = useWorstForCheck;
    }
    
    /**
     * Find the approximate location of the maximum on the indicated surface.
     * @param points Where you took samples at. Must be of same length as fitnesses.
     * @param fitnesses The fitness at the sample locations. Must be of same length as points.
     * @return The approximate maximum's location on the specified surface, or <code>null</code>
     * if none was found.
     * @throws IllegalArgumentException if the points and fitnesses arrays are of different lengths.
     */
    public static double[] findSurfaceMaximum(int power, double[][] points, double[] fitnesses) {
        if (points.length != fitnesses.length)
            throw new IllegalArgumentException("points and values array must be of same length");
        
        int numDimensions = points[0].length;
        
        double[] constantsArray = fitSurface(power, points, fitnesses);
        
        // If the matrix was singular, we can't do anything
        if (constantsArray == null)
            return null;
        
        // Find the maximum in each dimension separately
        double[] result = new double[numDimensions];
        double[] temp = new double[power + 1];
        for (int i = 0; i < numDimensions; i++) {
            System.arraycopy(constantsArray, (i * power), temp, 1, temp.length - 1);
            double max = findMaximum(temp);
            if (Double.isNaN(max)) {
                // This point wasn't a maximum
                return null;
            } else {
                // Found a maximum in this dimension
                result[i] = max;
            }
        }
        return result;
    }

    /**
     * Calculates a function to represent the surface in question.
     * @param points Where you took samples at. Must be of same length as values.
     * @param values The fitness at the sample locations. Must be of same length as points.
     * @return An array of doubles representing the constants on the fitted surface of
     * the specified type and order. All coefficients for the first dimension come first,
     * followed by all for the second, etc, and the constant term last. null if the
     * problem couldn't be solved (if it was singular).
     */
    public static double[] fitSurface(int power, double[][] points, double[] values) {
        int numDimensions = points[0].length;
        int pointsNeeded = numPointsNeeded(power, numDimensions);
        
        // Build the coefficient matrix, since Jama requires a 2D array
        double[][] coeffArray = new double[points.length][pointsNeeded];
        for (int i = 0; i < coeffArray.length; i++) {
            // Powers of each variable separately, without cross terms
            for (int j = 0; j < numDimensions; j++) {
                double[] point = points[i];
                for (int k = 0; k < power; k++)
                    // Store x^1, x^2, etc for this point in all the slots for this dimension
                    coeffArray[i][j * power + k] = Math.pow(point[j], k + 1);
            }
            // Add the constant, which is always 1
            coeffArray[i][pointsNeeded - 1] = 1;
        }
        
        // Store all our fitnesses for all the points
        // One row per point, one column
        double[][] fitnessArray = new double[values.length][1];
        for (int i = 0; i < fitnessArray.length; i++)
            fitnessArray[i][0] = values[i];
        
        // Put into matrix form
        Matrix fitnesses = new Matrix(fitnessArray);
        Matrix coeffs = new Matrix(coeffArray);
        
        // Solve for the coefficients
        Matrix constants;
        try {
            Matrix coeffInv = coeffs.inverse();
            constants = coeffInv.times(fitnesses);
        } catch (RuntimeException e) {
            // Singular matrix
            return null;
        }
        
        // Put into a regular array
        double[] constantsArray = new double[pointsNeeded];
        for (int i = 0; i < constantsArray.length; i++)
            constantsArray[i] = constants.get(i, 0);
        
        return constantsArray;
    }
    
    /**
     * Find the location on a polynomial that maximizes its value.
     * @param coeffs The coefficients that define the polynomial, in increasing order;
     * coeffs[i] belongs to x^i. Must be of length 3 or 4 (quadratic or cubic).
     * @return A double representing the location along the x axis where the max is at,
     * or NaN if there is none.
     */
    public static double findMaximum(double[] coeffs) {
        if (coeffs.length < 3 || coeffs.length > 4)
            throw new IllegalArgumentException("Can only solve quadratic and cubic polynomials");
        
        // Derivative of the coefficients, in the same order
        double[] derivative = getDerivative(coeffs);
        
        // The surface's second derivative
        double[] secondDeriv = getDerivative(derivative);
        
        // Solve algebraically for the turning points, excluding complex solutions
        if (derivative.length == 3) {
            double a = derivative[2];
            double b = derivative[1];
            double c = derivative[0];
            
            double determinent = b * b - 4 * a * c;
            
            // No real solutions
            if (a == 0 || determinent <= 0) {
                return Double.NaN;
            } else {
                double solnA = (-b + Math.sqrt(determinent))/(2 * a);
                double solnB = (-b - Math.sqrt(determinent))/(2 * a);
                
                // Return the point that's most likely to be the maximum
                double potential = evaluate(secondDeriv, solnA);
                // The peak has a negative second derivative
                if (potential < 0) {
                    return solnA;
                } else {
                    return solnB;
                }
            }
        } else { // The derivative must be linear, so get its zero
            if (derivative[1] == 0) {
                return Double.NaN;
            } else {
                // Solve for the zero
                double zero = -derivative[0] / derivative[1];
                // Test that the function actually has a peak there rather than a trough
                if (evaluate(secondDeriv, zero) > 0) {
                    // Positive second derivative means trough instead of peak
                    return Double.NaN;                
                } else {
                    return zero;
                }
            }
        }
    }

    /**
     * Evaluates a polynomial with the specified coefficients at the specified point.
     * @param coeffs Coefficients; increasing order.
     * @param x The value to test at.
     * @return The polynomial applied to the value
     */
    public static double evaluate(double[] coeffs, double x) {
        double result = 0;
        for (int i = 0; i < coeffs.length; i++)
            result += coeffs[i] * Math.pow(x, i);
        return result;
    }

    /**
     * Get the coefficients of the derivative of a polynomial
     * @param coeffs A polynomial of any degree, in increasing order
     * @return A polynomial representing the derivative of the inputted one.
     * Same ordering.
     */
    public static double[] getDerivative(double[] coeffs) {
        double[] result = new double[coeffs.length - 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = (i + 1) * coeffs[i + 1];
        }
        return result;
    }
    
    /**
     * Forgets all sampled points and resets the hit statistics.
     */
    private void clearMemory() {
        sampledPoints.clear();
        attempts = 0;
        hits = 0;
    }
    
    /**
     * Figure out for the purposes of this class, how many points we'll need
     * for the specified problem.
     * @param numVariables The number of variables
     * @return An integer indicating the number of sample points we'll need
     * to fit the surface.
     */
    public int numPointsNeeded(int numVariables) {
        return numPointsNeeded(power, numVariables);
    }

    /**
     * Figure out for the purposes of this class, how many points we'll need
     * for the specified problem.
     * @param numVariables The number of variables
     * @param power The order of our polynomial
     * @return An integer indicating the number of sample points we'll need
     * to fit the surface.
     */    
    public static int numPointsNeeded(int power, int numVariables) {
        return (numVariables * power) + 1;
    }
    
}
