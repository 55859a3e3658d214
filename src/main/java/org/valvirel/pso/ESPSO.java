package org.valvirel.pso;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import uchicago.src.sim.util.Random;

/**
 * This class implements the ESPSO winnower, which extends
 * the species-based PSO algorithm, SPSO.
 *
 */
public class ESPSO implements SpeciesClassifier{

    private static final int DEFAULT_CONVERSION_AGE = 3;

    /**
     * Zero vector used as the origin when generating random
     * velocities for newly created particles.
     */
    protected double[] STATIONARY = null;
    
    private SPSO spso;
    private Swarm swarm;

    private int conversionAge = DEFAULT_CONVERSION_AGE;

    /**
     * If the maximum new species size is 0, then
     * no actual maximum will be applied.
     */
    private int maxNewSpeciesSize = 8;

    private int minNewSpeciesSize = 8;

    private int maxPopulation = Integer.MIN_VALUE;

    /**
     * Keeps track of what the species are. Used for storage;
     * feel free to alter the contents as you like though. You'll
     * have to be careful how you do this if using
     * a schedule-dependent winnower.
     */
    protected ArrayList<ArrayList<Particle>> createdSpecies = new ArrayList<ArrayList<Particle>>();

    /**
     * The epsilon value -- a species of this reach means
     * that no two peaks will be closer than this distance
     * from one another. NOT to be confused with the ESPSO-EPSILON
     * measure of mean accuracy!!
     */
    private double epsilon = 0.01;

    private HashMap<double[], Integer> speciesAges = new HashMap<double[], Integer>();

    private MovementModel movementModel;

    private LinkedHashMap<Particle, ArrayList<Particle>> speciesMap = new LinkedHashMap<Particle, ArrayList<Particle>>();
    
    // Display of the labels
    private LabelDisplay labelDisplay = null;
    
    /**
     * Creates an ESPSO winnower with a new SPSO speciation engine
     * of the given radius. If an SPSO is to be provided directly,
     * use the other constructor instead.
     *
     * @param swarm
     * @param radius
     */
    public ESPSO(Swarm swarm, double radius){
        this(swarm, new SPSO(radius, true));
    }

    public ESPSO(Swarm swarm, SPSO classifier){
        this(swarm, classifier, swarm.getDefaultMovementModel());
    }

    /**
     * Uses the provided movement model.
     * 
     * @param swarm
     * @param classifier
     * @param movementModel
     */
    public ESPSO(Swarm swarm, SPSO classifier, MovementModel movementModel){
        this.spso = classifier;
        spso.setUsePBest(true);
        this.swarm = swarm;
        this.movementModel = movementModel;
        swarm.addSwarmListener(new StepNotifier());
    }

    public SPSO getBaseSPSO() {
        return spso;
    }

    /**
     *  Gets the display used to label species in a graphical manner
     * @return
     */
    public LabelDisplay getLabelDisplay() {
		return labelDisplay;
	}

    /**
     *  Sets the display used to label species in a graphical manner
     * @param labelDisplay
     */
	public void setLabelDisplay(LabelDisplay labelDisplay) {
		this.labelDisplay = labelDisplay;
	}

    /**
     * Gets the max population of the swarm.
     * Note that if no max population has been set,
     * then the max population will be taken as the population
     * of the swarm.
     * 
     * @return
     */
    public int getMaxPopulation() {
		if(maxPopulation == Integer.MIN_VALUE)
			return swarm.getNumParticles();
		else
			return maxPopulation;
	}

    /**
     * Sets the max population of the swarm
     * @param maxPopulation
     */
	public void setMaxPopulation(int maxPopulation) {
		this.maxPopulation = maxPopulation;
	}

	/**
     * Gets the conversion age, ie., the age of a species peak
     * that qualifies it for conversion.
     *
     * @return
     */
    public int getConversionAge() {
        return conversionAge;
    }

    /**
     * Sets the conversion age, ie., the age of a species peak
     * that qualifies it for conversion.
     * @param conversionAge
     */
    public void setConversionAge(int conversionAge) {
        this.conversionAge = conversionAge;
    }

    /**
     * Gets the new species size of the swarm.
     * If the maximum new species size is 0, then
     * no actual maximum will be applied.
     *
     *
     * @return
     */
    public int getMaxNewSpeciesSize() {
        return maxNewSpeciesSize;
    }

    /**
     * Sets the new species size of the swarm.
     *
     * @param newSpeciesSize
     */
    public void setMaxNewSpeciesSize(int newSpeciesSize) {
        this.maxNewSpeciesSize = newSpeciesSize;
    }

    public double getEpsilon() {
        return epsilon;
    }

    public void setEpsilon(double epsilon) {
        this.epsilon = epsilon;
    }
    
    public int getMinNewSpeciesSize() {
		return minNewSpeciesSize;
	}

	public void setMinNewSpeciesSize(int minNewSpeciesSize) {
		this.minNewSpeciesSize = minNewSpeciesSize;
	}

	/**
     * Updates the ages of the species, and removes ones
     * that have died.
     */
    private void updateAges() {
        ArrayList<Particle> seeds = new ArrayList<Particle>(spso.getSpeciesSeeds());

        // Add in those created for bookkeeping
        seeds.addAll(getCreatedSpeciesSeeds());

        if((seeds == null) || (seeds.size() == 0)) {
            speciesAges.clear();
            return;
        }
        ArrayList<double[]> currPositions = new ArrayList<double[]>();
        // Add current seeds; create entries for seeds that don't have them
        for(Particle p : seeds){
            double[] position;
            if(spso.isUsePBest()) {
                position  = p.getPersonalBestLocation();
            } else {
                position  = p.getLocation();
            }
            currPositions.add(position);

            // Create new species bookkeeping for new species
            if(!speciesAges.containsKey(position)) {
                speciesAges.put(position, 1);
            } else {
                speciesAges.put(position, speciesAges.get(position)+1);
            }
        }

        // remove old elements
        speciesAges.keySet().retainAll(currPositions);
    }

    /**
     * Retrieves the best performing particles from the new species
     * created manually through the ESPSO process. This complexity is
     * needed so that SPSO does not consider those species for conversion,
     * too.
     *
     * @return
     */
    private Collection<Particle> getCreatedSpeciesSeeds() {
        ArrayList<Particle> seeds = new ArrayList<Particle>();
        FitnessComparator comparator = new FitnessComparator(spso.isUsePBest());
        for(ArrayList<Particle> species : createdSpecies) {
            seeds.add(Collections.max(species, comparator));
        }
        return seeds;
    }

    /**
     * This method will simply return the last-generated species mapping.
     *
     * @param particles
     * @return
     */
    public Map<Particle, Integer> classify(Collection<Particle> particles) {
        return convertSpeciesMap(speciesMap);
    }

    /**
     * The primary ESPSO method that does all the work. It is
     * called by the StepNotifier class, which is hooked up to
     * the swarm.
     */
    private void buildSpeciesMap() {
    	
    	if(labelDisplay != null)
    		labelDisplay.clearLabels();
    	
        if(STATIONARY == null) {
            STATIONARY = new double[swarm.getNumVariables()];
        }

        if(maxPopulation == Integer.MIN_VALUE)
            maxPopulation = this.getMaxPopulation();

        if(movementModel == null)
            movementModel = swarm.getDefaultMovementModel();

        // Main new species generation
        // We'll start off by generating the species map
        // SUBTRACTING any of the particles we've created ourselves.
        LinkedHashSet<Particle> mainPopulation = new LinkedHashSet<Particle>(swarm.getParticles());
        
        // Remember that the createdSpecies store lists of particles!!
        for(ArrayList<Particle> species : createdSpecies) {
            mainPopulation.removeAll(species);
        }

        Map<Particle, Integer> spsoClassification = spso.classify(mainPopulation);
        HashMap<Integer, ArrayList<Particle>> reverseMap = new HashMap<Integer, ArrayList<Particle>>();
        speciesMap.clear();
        for(Particle p : spsoClassification.keySet()){
            Integer speciesNum = spsoClassification.get(p);
            if(!reverseMap.containsKey(speciesNum)){
                reverseMap.put(speciesNum, new ArrayList<Particle>());
            }
            reverseMap.get(speciesNum).add(p);
            speciesMap.put(p, reverseMap.get(speciesNum));
        }
        // Copy over the species we've already created
        for(ArrayList<Particle> species : createdSpecies) {
            for(Particle p : species) {
                speciesMap.put(p, species);
            }
        }


        // Having generated the species map, we want to update the species
        // ages. Note that this method below will also delete those we've
        // created which are dead.
        updateAges();

        // Now, based on the computed ages and epsilons, perform necessary
        // adjustments to the swarm (conversions, etc.)
        // We'll start off by creating a new collection of our SPSO-generated
        // species peaks and the new species peaks we might've created ourselves.
        final ArrayList<Particle> seeds = new ArrayList<Particle>(spso.getSpeciesSeeds());
        final Collection<Particle> createdSeeds = getCreatedSpeciesSeeds();
        seeds.addAll(createdSeeds);
        // Then -- we sort them by fitness and reverse it... So that the
        // species with the best fitness are the first to be examined.
        Collections.sort(seeds, new FitnessComparator(true));
        Collections.reverse(seeds);

        // Now, for each species...
        int populationSoFar = 0;
        ArrayList<Particle> seedsToRemove = new ArrayList<Particle>();
        for(int i = 0; i < seeds.size(); i++) {
            Particle seed = seeds.get(i);
            final double[] point = seed.getPersonalBestLocation();
            
            // Set up label
            if(labelDisplay != null)
            {
            	String label = speciesAges.get(point) + " (" + i + ", " + populationSoFar + ")";
            	if(createdSeeds.contains(seed))
            		label += " C";
            	
            	labelDisplay.addLabel(point, label, Color.BLUE);
            }
            
            // For each peak, let's run into the conditions that would
            // dispose of or promote said species.
            boolean shouldDelete = false;
            if((speciesAges.get(point) >= conversionAge)) {
                for(int j = 0; j < i && !shouldDelete; j++) {
                    Particle other = seeds.get(j);
                    double[] otherPoint = other.getPersonalBestLocation();
                    if(VectorMath.length(VectorMath.subtract(point, new double[][]{otherPoint})) < epsilon) {
                        // Found a very nearby species, so delete this one!
                        shouldDelete = true;
                    }
                }

                if(shouldDelete) {
                    seedsToRemove.add(seed);

                    // Additional bookkeeping to reduce duplications AND not overlook
                    // species we perhaps removed later.
                    // Basically, we NEED to get rid of the species we just culled.
                    // So here's more code!!!

                    // This for loop is efficient enough since it breaks early on;
                    // we don't need to check with a map.
                    for(Iterator<ArrayList<Particle>> iter = createdSpecies.iterator(); iter.hasNext();){
                        if(iter.next().contains(seed)) {
                            iter.remove();
                            break;
                        }
                    }                    
                    for(Particle p : speciesMap.get(seed)){
                    	speciesMap.remove(p);
                        swarm.removeParticle(p);
                    }

                    // We don't need to do ANYTHING else!! Either:
                    // we can ignore this one mapping in the speciesMap,
                    // since the next build sequence will rebuild it anyway,
                    // OR the juice is flat and has nowhere else to go.
                    // And of course, rely on the swarm to compact the population.
                    continue;
                }
            }

            if((speciesAges.get(point) == conversionAge) && !createdSeeds.contains(seed)) {
                convertSpecies(seed, speciesMap);
            }
            populationSoFar += speciesMap.get(seed).size();
        }
        // Remove dead species
        seeds.removeAll(seedsToRemove);
        // Remember that our species mapping is still LinkedHashed...


        // Now, let's reallocate the population to its max size,
        // at the end of things.
        int particlesNeeded = maxPopulation - swarm.getNumParticles();
        swarm.addParticles(particlesNeeded, movementModel);

    }

    /**
     * Goes through a mapping between peaks and their species
     * and converts them into a mapping between species peaks
     * and species numbers.
     *
     * Requires a LinkedHashMap to ensure stability!
     *
     * @param speciesMap
     * @return
     */
    private LinkedHashMap<Particle, Integer> convertSpeciesMap(final LinkedHashMap<Particle, ArrayList<Particle>> speciesMap) {
        int nextSpeciesNum = 0;
        LinkedHashMap<Particle, Integer> result = new LinkedHashMap<Particle, Integer>();

        // If the first particle is already numbered, the whole species is.
        for(ArrayList<Particle> species : speciesMap.values()){
            if(result.containsKey(species.get(0))) {
                // Already in this species; ignore.
            } else {
                Integer speciesNum = new Integer(nextSpeciesNum++);
                for(Particle p : species){
                    result.put(p, speciesNum);
                }
            }
        }

        return result;
    }

    /**
     * Does the actual work of converting a species to a new,
     * independent one.
     */
    private void convertSpecies(Particle seed, Map<Particle, ArrayList<Particle>> speciesMap) {
        ArrayList<Particle> speciesParticles = speciesMap.get(seed);
        
        // We need to incrementally remove the worst particles and set
        // it so that the best particles end up with each new species.
        Collections.sort(speciesParticles, new FitnessComparator(true));


        ArrayList<Particle> newSpeciesParticles = new ArrayList<Particle>();

        // First, get enough particles for us to even create a
        // conversion-friendly species then if possible.
        // Get the best particle first, and put it at the end.
        int firstToKeep;
        if(this.maxNewSpeciesSize == 0) {
            firstToKeep = 0;
        } else {
            firstToKeep = speciesParticles.size() - this.maxNewSpeciesSize;
        }

        // We must first determine the maximum distance between the seed
        // and everything else. Note that if the species population size
        // is 1, then it'll resort to the SPSO radius.
        double maxDist = 0;
        if(speciesParticles.size() == 1) {
            maxDist = spso.getRadius();
        }

        for(int i=0; i < speciesParticles.size(); i++) {
            Particle p = speciesParticles.get(i);
            if(i < firstToKeep) {
                if(seed == p) {
                    // Switch this particle with the last particle.
                    p = speciesParticles.get(speciesParticles.size()-1);
                    speciesParticles.set(speciesParticles.size()-1, seed);
                }
                // The particle cannot be used for our new species.
                // THIS particle also belongs to the old. So we'll
                // clear our mappings.
                speciesMap.remove(p);
                swarm.removeParticle(p);

                // Now, we should not worry about any other
                // index-adjustments, because the loop will end
                // in a moment here.
            } else {
                // If a species is ultimately created with this particle as
                // its seed, its species will consist of these, too.
                newSpeciesParticles.add(speciesParticles.get(i));
                // We'll complete the assignments here...
                speciesMap.put(p, newSpeciesParticles);

                // Now, let's determine the max distance.
                double distFromSeed = VectorMath.length(
                        VectorMath.subtract(
                                p.getPersonalBestLocation(),
                                new double[][]{ seed.getPersonalBestLocation() }
                        )
                );
                if(distFromSeed > maxDist) {
                    maxDist = distFromSeed;
                }
            }
        }

        // Populate the species
        int desiredParticles = speciesParticles.size();

        if((maxNewSpeciesSize != 0) && (desiredParticles > maxNewSpeciesSize)) {
            desiredParticles = maxNewSpeciesSize;
        }
        if((minNewSpeciesSize != 0) && (desiredParticles < minNewSpeciesSize)) {
        	desiredParticles = minNewSpeciesSize;
        }
        int numToAdd = desiredParticles - newSpeciesParticles.size();
        for(int j=0; j < numToAdd; j++) {
            double[] location = swarm.sanitizeLocation(generateRandomPoint(seed.getPersonalBestLocation(), maxDist));
            double[] velocity = generateRandomPoint(STATIONARY, maxDist);
            Particle newParticle = new Particle(
                            location,
                            velocity,
                            this.swarm,
                            this.movementModel
            );
            swarm.addParticle(newParticle);
            newSpeciesParticles.add(newParticle);
            // We have to update the species map if we do end up adding particles!
            speciesMap.put(newParticle, newSpeciesParticles);
        }

        // This adds it to the "general pool"
        createdSpecies.add(newSpeciesParticles);
    }

    /**
     * Generates a random point that is within a given distance
     * of another point.
     * 
     * @param seedPoint
     * @param maxDistance
     * @return
     */
    protected double[] generateRandomPoint(double[] seedPoint, double maxDistance) {
        double r = maxDistance * Random.uniform.nextDouble();

        double[] point = new double[seedPoint.length];
        Arrays.fill(point, r);

        for(int i = 1; i < point.length; i++){
            double angle = 2 * Math.PI * Random.uniform.nextDouble();
            for(int j = 0; j < i; j++){
                point[j] *= Math.cos(angle);
            }
            point[i] *= Math.sin(angle);
        }

        for(int i = 0; i < point.length; i++){
            point[i] += seedPoint[i];
        }

        return point;
    }

    /**
     * A SwarmListener which notifies or commands the
     * ESPSO algorithm to do stuff.
     */
    private class StepNotifier implements SwarmListener {

        public StepNotifier() {

        }

        public void initialized(SwarmEvent e) {
            step(e);
        }

        public void step(SwarmEvent e) {
            buildSpeciesMap();
        }
    }
}
