/*
 * Manages a population of particles that search a shared decision space against one or more
 * fitness functions. All fitness functions must be added first, because the first one fixes the
 * number of variables. Computing the variable ranges or adding particles closes that registration.
 * The ranges are the union of each function's preferred ranges, and new particles start at random
 * points inside them. step() runs a one-time initialisation on its first call, advances the tick,
 * moves every particle and then notifies listeners. Static helpers compare fitness vectors by
 * Pareto dominance, where a larger value is better in each objective, and sort them into
 * non-dominated fronts.
 */
package org.valvirel.pso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;

import uchicago.src.sim.util.Random;

/**
 * The controlling class of the swarm. This represents the population of
 * particles
 * 
 */
public class Swarm {

    /** Accuracy for numerical calculations */
    public static final double EPSILON = 0.0000001;
    
    /** Value used to represent this is a non-existing particle */
    public static final int NONE = -1;
    
    /**
     * Starting value of minParticles; on the first step, initialise() tops the swarm up to this
     * count.
     */
    public static final int DEFAULT_MIN_PARTICLES = 20;

    /** Whether fitness functions may still be added to this swarm */
    private boolean canAddFitnessFunctions = true;

    /** The current iteration of this swarm */
    private int currTick = 0;

    /** List of defined fitness functions */
    private ArrayList<FitnessFunction> fitnessFunctions;

    /** List of particles in this swarm */
    private ArrayList<Particle> particles;

    /** Ranges that each variable must be within */
    private Range[] ranges;

    /** Number of variables for this swarm */
    private int numVariables;

    /** Minimum number of particles in this swarm */
    private int minParticles = DEFAULT_MIN_PARTICLES;

    /** Default movement model used by the Particle class */
    private MovementModel defaultMovementModel = null;

    /** All movement models in the swarm */
    private ArrayList<MovementModel> movementModels;

    /** SwarmListener used to notify listeners */
    private EventListenerList listeners = new EventListenerList();

    /**
     * Create an empty swarm
     */
    public Swarm() {
	// movementModels is built only in initialise(), and ranges stays null until calculateRanges()
	// runs, so both are unset at this point.
	this.fitnessFunctions = new ArrayList<FitnessFunction>();
	this.particles = new ArrayList<Particle>();
    }

    /**
     * Sets the default movement model
     */
    public void setDefaultMovementModel(MovementModel movementModel) {
	// Used by addParticles(int) and by the top-up in initialise(), so it must be set before the
	// first step if fewer than minParticles particles have been added.
	this.defaultMovementModel = movementModel;
    }

    public MovementModel getDefaultMovementModel() {
	return this.defaultMovementModel;
    }

    /**
     * Adds a particle to this swarm
     * 
     * @param particle
     */
    public void addParticle(Particle particle) {
	// Computing ranges here closes fitness-function registration, and it throws
	// IllegalStateException if no function has been added yet; there is no duplicate check, so the
	// same particle can be added twice.
	if (this.ranges == null) {
	    calculateRanges();
	}
	this.particles.add(particle);
    }

    /**
     * Adds a particle using the specified movement model
     * 
     * @param movementModel
     */
    public void addParticle(MovementModel movementModel) {
	// Goes through the batch path with a count of one, so the same fitness-function and range
	// checks apply.
	addParticles(1, movementModel);
    }

    /**
     * Adds particles to this swarm using the default movement model
     * 
     * @param numParticles
     */
    public void addParticles(int numParticles) {

	// The default model is used only when the caller supplies none, so this check happens before
	// any particle is created.
	if (this.defaultMovementModel == null) {
	    throw new NullPointerException(
		    "Default Movement Model has not been set");
	}

	addParticles(numParticles, this.defaultMovementModel);
    }

    /**
     * Adds particles to this swarm using the specified movement model. This
     * method is most useful when different groups of particles have different
     * behaviour.
     * 
     * @param numParticles
     *            The number of particles to create
     * @param movementModel
     *            The movement model (i.e. PSO Class) that these particles will
     *            use to move themselves. Cannot be null
     */
    public void addParticles(int numParticles, MovementModel movementModel) {
	// Make sure fitness functions have been defined
	if (this.fitnessFunctions.size() == 0) {
	    // An empty function list is reported as a NullPointerException here, whereas
	    // calculateRanges() reports the same condition as IllegalStateException.
	    throw new NullPointerException("No fitness functions have been defined");
	}

	// Particles must be created after fitness functions
	this.canAddFitnessFunctions = false;

	// Ranges must have been defined before particles are created so
	// particles start in a suitable location
	if (this.ranges == null) {
	    calculateRanges();
	}

	// Create our particles
	for (int i = 0; i < numParticles; i++) {
	    // Each particle gets its own independent random location and velocity; a count of zero or
	    // less adds nothing.
	    this.addParticle(new Particle(getRandomLocation(),
		    getRandomVelocity(), this, movementModel));
	}
    }

    /**
     * Returns a new random point somewhere in this swarm
     * 
     * @return
     */
    public double[] getRandomLocation() {
	// Each coordinate is drawn uniformly from [min, max); for example, range [-5, 5] with a draw
	// of 0.3 gives -5 + 0.3 * 10 = -2.
	double[] location = new double[this.numVariables];

	for (int i = 0; i < this.numVariables; i++) {
	    Range range = this.ranges[i];
	    location[i] = range.getMin() + (Random.uniform.nextDouble() * 
		(range.getMax() - range.getMin()));
	}

	return location;
    }
    
    /**
     * Returns a new random point anywhere within the specified distance of the
     * supplied point
     * 
     * @param seedPoint
     *            The seed point to generate the new point from
     * @param distance
     *            The maximum distance from the seed point
     * @return
     */
    public double[] getRandomLocation(double[] seedPoint, double distance) {
	// The radius is uniform in [0, distance), and the rotation below spreads it across the
	// dimensions so that the offset vector's length equals that radius.
	double magnitude = Random.uniform.nextDouble() * distance;
	double[] result = new double[seedPoint.length];
	Arrays.fill(result, magnitude);

	// Rotate the values randomly
	for (int i = 1; i < result.length; i++) {
	    // Each new angle multiplies every earlier component by cos and the current one by sin,
	    // which keeps the sum of squares equal to magnitude squared; in two dimensions this gives
	    // (m cos a, m sin a).
	    double angle = Random.uniform.nextDouble() * Math.PI * 2;

	    for (int j = 0; j < i; j++) {
		result[j] = result[j] * Math.cos(angle);
	    }

	    result[i] = result[i] * Math.sin(angle);
	}

	// Add the seed point
	for (int i = 0; i < result.length; i++) {
	    // Once the seed is added the point may lie outside the swarm ranges, so sanitizeLocation
	    // reflects any stray coordinates back inside.
	    result[i] += seedPoint[i];
	}

	// Make sure location is sane, making minor adjustments if needed
	return sanitizeLocation(result);
    }

    /**
     * Returns a new random velocity
     * 
     * @return
     */
    public double[] getRandomVelocity() {
	// Each component lies in (-size, size]; for example, a range size of 10 with a draw of 0.75
	// gives 10 - 15 = -5.
	double[] velocity = new double[this.numVariables];

	for (int i = 0; i < this.numVariables; i++) {
	    Range range = this.ranges[i];
	    velocity[i] = range.getSize()
		    - (Random.uniform.nextDouble() * range.getSize() * 2);
	}

	return velocity;
    }

    /**
     * Returns a velocity with a random magnitude up to the specified maximum
     * in a random direction
     * 
     * @param magnitude
     *            The maximum magnitude of the velocity
     * @return
     */
    public double[] getRandomVelocity(double magnitude) {
	// Generate a single random value
	magnitude = Random.uniform.nextDouble() * magnitude;
	// Uses the swarm's dimension count, and uses the same rotation as getRandomLocation(seed,
	// distance), so the vector's length equals the drawn magnitude in [0, magnitude).
	double[] result = new double[getNumVariables()];

	// Fill each entry with the same value
	Arrays.fill(result, magnitude);

	// Rotate the values randomly
	for (int i = 1; i < result.length; i++) {
	    double angle = Random.uniform.nextDouble() * Math.PI * 2;

	    for (int j = 0; j < i; j++) {
		result[j] = result[j] * Math.cos(angle);
	    }

	    result[i] = result[i] * Math.sin(angle);
	}

	return result;
    }

    /**
     * Removes the specified particle
     * 
     * @param particle
     */
    public void removeParticle(Particle particle) {
	// The particle is deregistered from its movement model before it leaves the list; a particle
	// that is not in the swarm is ignored, and the movementModels list is not updated.
	if (this.particles.contains(particle)) {
	    particle.getMovementModel().deregister(particle);
	    this.particles.remove(particle);
	}
    }

    /**
     * Returns the minimum number of particles that must be in this swarm
     * @return
     */
    public int getMinParticles() {
        return minParticles;
    }

    /**
     * Returns the number of particles currently in this swarm
     * @return
     */
    public int getNumParticles() {
        return particles.size();
    }

    /**
     * Sets the minimum number of particles that must be in this swarm. If there
     * are not enough particles when the simulation starts, extra particles are
     * automatically added.
     * 
     * @param minParticles
     */
    public void setMinParticles(int minParticles) {
	// The minimum is applied only in initialise() on the first step, so a change made after that
	// could never take effect.
	if (this.currTick > 0) {
	    throw new IllegalStateException(
		    "Cannot set the number of particles after the simulation has started");
	}
        this.minParticles = minParticles;
    }

    /**
     * Adds a fitness function to this swarm. This function must have the same
     * number of input variables as any previously added fitness functions.
     * 
     * @param function
     *            The specified function
     */
    public void addFitnessFunction(FitnessFunction function) {
	// The flag is cleared as soon as ranges are computed or particles are added, so every function
	// must be registered before either happens.
	if (!this.canAddFitnessFunctions) {
	    throw new IllegalStateException(
		    "Fitness functions must be added before any other methods are called.");
	}
	
	// The check runs before the add, so a function with a mismatched dimension count is never
	// stored.
	if ((this.fitnessFunctions.size() > 0) && 
		(function.getNumVariables() != this.numVariables)) {
	    throw new InvalidFitnessFunctionException(
		    "Existing fitness functions use a "
			    + this.numVariables + " dimensional decision space, "
			    + "added function uses a "
			    + function.getNumVariables() + " dimensional"
			    + "decision space");
	}
	
	this.fitnessFunctions.add(function);
	
	if (this.fitnessFunctions.size() == 1) {
	    // Only the first function sets numVariables; every later function has already been checked
	    // to match it.
	    this.numVariables = function.getNumVariables();
	}
    }

    /**
     * Returns the current iteration of the swarm
     * @return
     */
    public int getCurrTick() {
        return currTick;
    }

    /**
     * Initialises the swarm prior to the first iteration
     */
    private void initialise() {
	
	// Collect each unique movement model
	this.movementModels = new ArrayList<MovementModel>();

	// Try to create the minimum number particles
	if (this.particles.size() < this.minParticles) {
	    // The top-up uses the default movement model, so it throws NullPointerException if more
	    // particles are needed and no default has been set.
	    addParticles(this.minParticles - this.particles.size());
	}
	
	// Now that all particles have been created, record their movement models
	for (Particle p : particles) {
	    // Collected after the top-up so that models used by the added particles are included;
	    // contains() uses equals, so equal models are recorded once.
	    MovementModel currModel = p.getMovementModel();
	    
	    // Ensure each movement model is recorded only once
	    if (!this.movementModels.contains(currModel)) {
		movementModels.add(currModel);
	    }	    
	}
	
	// Fire initialize event
	SwarmEvent event = new SwarmEvent(this);
	// Listeners run before currTick is incremented, so getCurrTick() returns 0 and isRunning()
	// returns false inside initialized().
	for ( SwarmListener listener : listeners.getListeners(SwarmListener.class)) {
	    listener.initialized(event);
	}
    }

    /**
     * Advances the particles one iteration
     */
    public void step() {
	// Initialise if needed
	if (this.currTick == 0) {
	    // currTick is 0 only before the first step, so initialisation runs exactly once.
	    initialise();
	}

	// Increment our counter. This happens prior to particle movement to ensure
	// particles can access this new value if needed.
	this.currTick++;
	
	// Move the particles
	Iterator<Particle> particleIterator = this.particles.iterator();
	// move() must not add or remove particles from this swarm, because the ArrayList iterator
	// would then fail on its next call.
	while (particleIterator.hasNext()) {
	    Particle currParticle = particleIterator.next();
	    currParticle.move();
	}
	
	// Fire step event
	SwarmEvent e = new SwarmEvent(this);
	// Listeners see the tick already incremented; for example, after the first step, getCurrTick()
	// returns 1.
	for (SwarmListener listener : this.listeners.getListeners(SwarmListener.class) ) {
	    listener.step(e);
	}
    }

    /**
     * Determines the ranges that each dimension can lie within
     */
    private void calculateRanges() {
	// Don't want to allow anymore functions to be created
	this.canAddFitnessFunctions = false;

	// The flag above is cleared before this check, so registration is closed even when this
	// throws.
	if (this.fitnessFunctions.size() == 0) {
	    throw new IllegalStateException(
		    "No fitness functions have been defined");
	}

	// One range per variable; every function's preferred-range array must have at least
	// numVariables entries.
	this.ranges = new Range[this.numVariables];
	
	Range[][] allRanges = new Range[this.fitnessFunctions.size()][];
	for (int i = 0; i < this.fitnessFunctions.size(); i++) {
	    // Store all fitness functions preferred ranges for reuse
	    allRanges[i] = this.fitnessFunctions.get(i).getPreferredRanges();
	}

	// Ensure our ranges are suitable for each function
	for (int var = 0; var < this.numVariables; var++) {
	    // Starts from the first function's bounds and widens them to cover every function; for
	    // example, [0, 1] and [-2, 0.5] give [-2, 1].
	    double minVal = allRanges[0][var].getMin();
	    double maxVal = allRanges[0][var].getMax();

	    for (int function = 1; function < this.fitnessFunctions.size(); function++) {
		if (allRanges[function][var].getMin() < minVal) {
		    minVal = allRanges[function][var].getMin();
		}

		if (allRanges[function][var].getMax() > maxVal) {
		    maxVal = allRanges[function][var].getMax();
		}
	    }

	    this.ranges[var] = new Range(minVal, maxVal);
	}
    }

    /**
     * Calculates the fitness of the supplied location for all fitness functions
     * 
     * @param location
     *            The specified location. Must have same number of entries as
     *            there are dimensions
     * @return An array containing the fitness values
     */
    public double[] calculateFitness(double[] location) {
	// One value per fitness function, in registration order; this is the order in which
	// compareDomination compares objectives.
	double[] fitnesses = new double[this.fitnessFunctions.size()];

	// Calculate the fitness for each function
	for (int i = 0; i < fitnesses.length; i++) {
	    fitnesses[i] = this.fitnessFunctions.get(i).getFitness(location);
	}

	return fitnesses;
    }

    /**
     * Gets all particles in this swarm
     * @return
     */
    public List<Particle> getParticles() {
        // Wrap the list so it cannot be modified
        return Collections.unmodifiableList(this.particles);
    }

    /**
     * Gets the non-dominated set of particles
     * 
     * @return
     */
    public List<Particle> getNonDominatedParticles() {
	// Uses Particle.dominates to compare particles, not the raw fitness helpers below.
	return getNonDominatedParticles(this.particles);
    }

    /**
     * @return The number of objectives that this swarm has
     */
    public int getNumObjectives() {
	return this.fitnessFunctions.size();
    }

    /**
     * Returns the range that each decision variable can be within
     * @return
     */
    public Range[] getVariableRange() {
	// The lazy computation closes fitness-function registration; the array is copied, but the
	// Range objects inside it are shared.
	if (this.ranges == null) {
	    calculateRanges();
	}

	Range[] result = new Range[this.ranges.length];
	System.arraycopy(this.ranges, 0, result, 0, this.ranges.length);
	return result;
    }

    /**
     * @return The number of decision variables in this swarm
     */
    public int getNumVariables() {
	// Stays 0 until the first fitness function is added.
	return this.numVariables;
    }

    /**
     * Adds a listener that will receive events from this swarm
     * @param l
     */
    public void addSwarmListener(SwarmListener l) {
	// Listeners are stored under the SwarmListener class key, which is the key that initialise()
	// and step() read back.
	this.listeners.add(SwarmListener.class, l);
    }
    
    /**
     * Removes a listener from receiving notification of events from
     * this swarm.
     * @param l
     */
    public void removeSwarmListener(SwarmListener l) {
	this.listeners.remove(SwarmListener.class, l);
    }

    /**
     * Has this swarm started running
     * @return TRUE if step() has been called
     */
    public boolean isRunning() {
	// True only after the first call to step(), because currTick is incremented only there.
	if (this.currTick > 0) {
	    return true;
	}
	
	return false;
    }

    /**
     * Converts an array to a string
     * 
     * @param array
     *            The array to convert
     * @return The new string
     */
    public static String toString(double[] array) {
	// For example, {1.0, 2.5} becomes "{1.0, 2.5}", and a null array becomes "null".
	StringBuffer result = new StringBuffer();

	if (array != null) {
	    result.append('{');
	    for (int i = 0; i < array.length; i++) {
		if (i > 0) {
		    result.append(", ");
		}
		result.append(array[i]);
	    }
	    result.append('}');
	} else {
	    result.append("null");
	}
	return result.toString();
    }
    
    /**
     * Returns the non-dominated set of the specified particles
     * @param particles
     * @return
     */
    public static List<Particle> getNonDominatedParticles(List<Particle> particles) {
	// Builds a new list by feeding each particle in turn to the archive update below; the input
	// list is not modified.
	List<Particle> nonDominatedParticles = new ArrayList<Particle>();
	
	Iterator<Particle> particleIterator = particles.iterator();
	
	while (particleIterator.hasNext()) {
	    addIfNonDominated(nonDominatedParticles, particleIterator.next());
	}
	
	return nonDominatedParticles;
    }

    /**
     * Determines if the supplied solution is non-dominated and modifies the list of nondominated solutions
     * if required
     * @param nonDominatedSolns List of non-dominated solutions to check against
     * @param solution The new solution to test
     */
    private static void addIfNonDominated(List<Particle> nonDominatedSolns,
	    Particle solution) {
	// The newcomer removes any archive member it dominates and stops comparing as soon as a member
	// dominates it; if dominance is transitive, a mutually non-dominated archive cannot contain
	// both kinds of member, so removals never need to be undone.
	boolean solnNonDominated = true;
	
	// Compare this new solution to each solution currently in the Archive
	Iterator<Particle> solutionIterator = nonDominatedSolns.iterator();
	while (solnNonDominated && solutionIterator.hasNext()) {
	    Particle testingSoln = solutionIterator.next();

	    if (solution.dominates(testingSoln)) {
		/*
		 * new solution dominates a solution in the archive - remove element
		 * from the archive.
		 */
		solutionIterator.remove();
	    } else if (testingSoln.dominates(solution)) {
		/*
		 * An element in the archive dominates the new solution - discard
		 * new solution and stop testing against the rest of the Archive
		 */
		solnNonDominated = false;
	    }
	}

	
	// Particles that are mutually non-dominated, including particles with equal fitness, are all
	// kept.
	if (solnNonDominated) {
	    /*
	     * The new solution is either better than at least one solution in the Archive, 
	     * or neither dominate each other - so add it as another option
	     */
	    nonDominatedSolns.add(solution);
	}

    }
    
    /**
     * Tests if the specified point is within the defined bounds of the
     * swarm
     * @param testPoint The point to test
     * @return True if it is within bounds
     */
    public boolean pointWithinBounds(double[] testPoint) {
	// Reads ranges directly, so they must already have been computed, for example by adding
	// particles or by calling getVariableRange().
	if (testPoint.length != getNumVariables()) {
	    throw new IllegalArgumentException("Invalid number of dimensions");
	}

	for (int i = getNumVariables() - 1; i >= 0; i--) {
	    if (!ranges[i].contains(testPoint[i])) {
		return false;
	    }
	}

	return true;
    }
    
    /**
     * Moves any component that lies outside of the swarm range to a position
     * inside it.
     * 
     * @param location The location to "sanitize"
     * @return The new valid location
     */
    public double[] sanitizeLocation(double[] location) {
        // Works on a copy, so the caller's array is left unchanged; each out-of-range coordinate
        // is reflected between its range's edges.
        double[] result = new double[location.length];
        System.arraycopy(location, 0, result, 0, location.length);
        
    	for (int i = result.length - 1; i >= 0; i--) {
    	    // Below the minimum: for range [0, 10], a value of -3 has excess 3 and one bounce,
    	    // giving 3; a value of -13 has excess 13 and two bounces, which ends at the right
    	    // edge, giving 10 - 3 = 7.
    	    if (result[i] < ranges[i].getMin()) {
    		// Particle is outside left edge of its range
    		double excess = ranges[i].getMin() - result[i];
    		
    		// Include an additional bounce so we can assume bouncing off right edge first
    		int bounces = 1 + (int)Math.floor(excess /  ranges[i].getSize());
    		
    		if ((bounces % 2) == 1) {
    		    // Bouncing off left edge, innermost first
    		    result[i] = ranges[i].getMin() + (excess % ranges[i].getSize());
    		} else {
    		    // Bouncing off right edge, innermost first
    		    result[i] = ranges[i].getMax() - (excess % ranges[i].getSize());
    		}
    	    }
    	    
    	    // Above the maximum: for range [0, 10], a value of 13 has excess 3 and one bounce,
    	    // giving 7; a value of 23 has excess 13 and two bounces, giving 0 + 3 = 3.
    	    if (result[i] > ranges[i].getMax()) {
        		// Particle is outside right edge of its range
        		double excess = result[i] - ranges[i].getMax();
        		
        		// No additional bounce needed, first edge hit is right edge
        		int bounces = 1 + (int)Math.floor(excess /  ranges[i].getSize());

        		if ((bounces % 2) == 0) {
        		    // Bouncing off left edge, innermost first
        		    result[i] = ranges[i].getMin() + (excess % ranges[i].getSize());
        		} else {
        		    // Bouncing off right edge, innermost first
        		    result[i] = ranges[i].getMax() - (excess % ranges[i].getSize());
        		}
            }
    	    
    	    // A final guard that stops the method from ever returning a coordinate outside its
    	    // range.
    	    if (!ranges[i].contains(result[i])) {
    	    	throw new RuntimeException(result[i] + " not in " + ranges[i].toString());
    	    }
    	}

        return result;
    }
    
    /**
     * Assigns solutions to multiple Pareto Fronts, from most dominate to least
     * @param fitnesses The list of fitnesses for each solution
     * @return 
     */
    public static List<Collection<double[]>> findParetoFronts(Collection<double[]> fitnesses) {
	// Fast non-dominated sort over indices: for each solution it records the solutions it
	// dominates and counts the solutions that dominate it.
	ArrayList<ArrayList<Integer>> dominationList = new ArrayList<ArrayList<Integer>>(fitnesses.size());
	
	// The boxed indices are made once and reused in every list.
	Integer[] indices = new Integer[fitnesses.size()];
	for (int i = 0; i < indices.length; i++) {
	    indices[i] = new Integer(i);
	    dominationList.add(new ArrayList<Integer>());
	}
	
	// Just give us easy random access, please...
	double[][] individuals = fitnesses.toArray(new double[0][0]);
	
	int[] dominationCounts = new int[fitnesses.size()];	
	ArrayList<Collection<Integer>> fronts = new ArrayList<Collection<Integer>>();
	fronts.add(new ArrayList<Integer>());
	
	for (int p = 0; p < fitnesses.size(); p++) {
	    for (int q = 0; q < fitnesses.size(); q++) {
		if (p != q) {
		    // A negative result means p dominates q; a positive result means q dominates p, which
		    // raises p's domination count.
		    int comparison = compareDomination(individuals[p], individuals[q]);
		    if (comparison < 0) {
			dominationList.get(p).add(indices[q]);
		    } else if (comparison > 0) {
			dominationCounts[p]++;
		    }
		}
	    }
	    
	    // A solution that nothing dominates belongs to the first front.
	    if (dominationCounts[p] == 0) {
		fronts.get(0).add(indices[p]);
	    }
	}
	
	int frontNum = 0;
	// Removing a front lowers the counts of the solutions it dominated, and those that reach zero
	// form the next front; for example, (2,2), (1,1), (0,0) give fronts {0}, {1}, {2}, followed by
	// a trailing empty front that ends the loop; an empty input gives one empty front and no
	// iterations.
	while (fronts.get(frontNum).size() > 0) {
	    // Find each subsequent front successively
	    fronts.add(new ArrayList<Integer>());
	    
	    for (int p : fronts.get(frontNum)) {
		for (int q : dominationList.get(p)) {
		    dominationCounts[q]--;
		    if (dominationCounts[q] == 0) {
			fronts.get(frontNum + 1).add(indices[q]);
		    }
		}
	    }
	    
	    frontNum++;
	}
	
	// Turn array subscripts into fitness values
	ArrayList<Collection<double[]>> result = new ArrayList<Collection<double[]>>(fronts.size());
	
	// The last front is always empty and is skipped; the returned fronts hold the caller's own
	// arrays.
	for (frontNum = 0; frontNum < (fronts.size() - 1); frontNum++) {
	    // The (n + 1) front is the first front with zero elements, so can be discarded
	    ArrayList<double[]> currFront = new ArrayList<double[]>(fronts.get(frontNum).size());
	    
	    for (int p : fronts.get(frontNum)) {
		currFront.add(individuals[p]);
	    }	    
	    result.add(currFront);
	}
	
	return result;
    }

    /**
     * Tests to see which fitness vector dominates the other
     * @param fitness1 The first fitness vector
     * @param fitness2 The second fitness vector
     * @return -1 if the first fitness vector dominates, 1 if the
     * second dominates, or 0 if neither dominates
     */
    public static int compareDomination(double[] fitness1, double[] fitness2) {
	
	// Larger is better in each objective; if both flags are set, or neither is, the result is 0,
	// so equal vectors return 0. For example, (3, 1) against (2, 1) gives -1, and (3, 0) against
	// (2, 1) gives 0.
	boolean fitness1Dominates = false;
	boolean fitness2Dominates = false;
	
	if (fitness1.length != fitness2.length) {
	    throw new IllegalArgumentException(
		    "Fitnesses must be the same length");
	}
	
	for (int i = 0; i < fitness1.length; i++) {
	    if (fitness1[i] > fitness2[i]) {
		fitness1Dominates = true;
	    } else if (fitness2[i] > fitness1[i]) {
		fitness2Dominates = true;
	    }
	}
	
	if ((fitness1Dominates) && (!fitness2Dominates)) {
	    // The first solution dominates so it is better
	    return -1;
	} else if (fitness2Dominates && (!fitness1Dominates)) {
	    // The other solution dominates so it is better
	    return 1;
	} else {
	    // Neither soln dominates
	    return 0;	
	}
    }
    
    /**
     * Sorts the specified fitnesses into their respective non-dominated ranks
     * @param fitnesses
     * @return
     */
    public static List<Collection<double[]>> nonDomSort(Collection<double[]> fitnesses) {
        // Produces the same levels as findParetoFronts, but tracks domination data in DomInfo
        // objects and removes each level from the working list.
        ArrayList<Collection<double[]>> result = new ArrayList<Collection<double[]>>();
        LinkedList<DomInfo> domInfos = new LinkedList<DomInfo>();
        
        // Set up all the domination information for the fitnesses
        for (double[] fitness : fitnesses) {
            domInfos.add(new DomInfo(fitness));
        }

        // Compare them against each other
        for (DomInfo infoA : domInfos) {
            for (DomInfo infoB : domInfos) {
                // Every ordered pair is visited, including an element paired with itself, which
                // never dominates itself; infoA records only whom it dominates and counts who
                // dominates it, and infoB's fields are updated on its own outer pass.
                if (dominates(infoA.fitness, infoB.fitness)) {
                    infoA.dominates.add(infoB);
                } else if (dominates(infoB.fitness, infoA.fitness)) {
                    infoA.numDominatedBy++;
                }
            }
        }
        
        // Find all fitnesses that are not dominated and add to first nondomination level,
        // then the next nondomination level and so on. 
        while (!domInfos.isEmpty()) {
            // Find the fitnesses that are not dominated and remove them from the working set
            LinkedList<DomInfo> currLevelInfos = new LinkedList<DomInfo>();
            // compareDomination is a strict partial order, so whatever remains always has an
            // undominated member; each pass therefore removes at least one entry, and the loop
            // ends with no empty levels.
            Iterator<DomInfo> iterator = domInfos.iterator();
            while (iterator.hasNext()) {
                DomInfo currInfo = iterator.next(); 
                if (currInfo.numDominatedBy == 0) {
                    currLevelInfos.add(currInfo);
                    iterator.remove();
                }
            }
            
            // Store only the fitness values for this level in an array
            ArrayList<double[]> currLevelResult = new ArrayList<double[]>();
            result.add(currLevelResult);
            
            // Find all fitnesses dominated by the fitnesses at this level
            for (DomInfo currInfo : currLevelInfos) {
                for (DomInfo otherInfo : currInfo.dominates) {
                    // Decrements are applied only after this level has been removed, so they
                    // affect the next pass and not the current one.
                    otherInfo.numDominatedBy--;
                }
                
                currLevelResult.add(currInfo.fitness);
            }
        }

        return result;
    }
    
    /**
     * Tests to see if one solution dominates another
     * @param fitness1
     * @param fitness2
     * @return
     */
    public static boolean dominates(double[] fitness1, double[] fitness2) {
        // True only for strict Pareto dominance; incomparable or equal vectors give false both
        // ways.
        if (compareDomination(fitness1, fitness2) < 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Resets the personal best of all particles in this swarm
     */
    public void clearPersonalBests() {
        for (Particle p : particles) {
            p.clearPBestMemory();
        }
    }
    
    /**
     * Easy way to reverse the direction of a map
     * @param input
     * @return
     */
    public static <T, U> Map<U, Set<T>> reverseMap(Map<T, U> input) {
        // Groups keys by their value; for example, {a→1, b→1, c→2} becomes {1→{a, b}, 2→{c}}.
        HashMap<U, Set<T>> result = new HashMap<U, Set<T>>();

       for (T key : input.keySet()) {
           U value = input.get(key);
           
           Set<T> keySet = result.get(value);
           if (keySet == null) {
               keySet = new HashSet<T>();
               result.put(value, keySet);
           }
           keySet.add(key);
       }
       
       return result;
    }
    
    /**
     * Convenience class for storing fitnesses and their associated non-domination
     * information
     * 
     */
    private static class DomInfo {
        /** The fitness associated with this non-dom info */
        public double[] fitness;
        
        /** The number of fitnesses that currently dominate this one */
        public int numDominatedBy;

        /** The fitnesses that this one dominates */
        public LinkedList<DomInfo> dominates;

        /**
         * The fitness array is held by reference, so nonDomSort returns the caller's own arrays
         * inside its levels.
         */
        public DomInfo(double[] fitness) {
            this.fitness = fitness;
            this.numDominatedBy = 0;
            this.dominates = new LinkedList<Swarm.DomInfo>();
        }
        
    }
}
