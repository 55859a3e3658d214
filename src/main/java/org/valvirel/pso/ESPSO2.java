package org.valvirel.pso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class implements the ESPSO2 swarm optimizer. This optimizer
 * is capable of detecting species and allocating particles to them
 * based on their performance. Poor performing species are put to rest.
 * Well-performing species get nurtured and allocated with more particles,
 * in the hope they'll find better solutions.
 *
 */
public class ESPSO2 implements SpeciesClassifier, SwarmListener {
    private Swarm swarm;
    private SpeciesTracker tracker;
    private MovementModel model = null;
    private SPSO spso;
    private int redistInterval = 10;
    private int minSpeciesSize = 1;

    // TODO: This should not be hardcoded to 10.
    private int pMax = 10;

    private HashMap<Species, SpeciesInfo> speciesInfo = new HashMap<Species, SpeciesInfo>();

    public ESPSO2(Swarm swarm, double radius) {
        this.swarm = swarm;
        spso = new SPSO(radius, true);
        spso.setPMax(pMax);
        tracker = new SpeciesTracker(new SpeciesClassifier() {
            public Map<Particle, Integer> classify(Collection<Particle> particles) {
                return (spso.classify(particles));
            }
        }, swarm);
        swarm.addSwarmListener(this);
    }

    public Map<Particle, Integer> classify(Collection<Particle> particles) {
        return tracker.classify(particles);
    }

    /**
     * Does the main algorithm. Done every X ticks.
     *
     */
    private void redistributeParticles() {
        List<SpeciesInfo> speciesToRedist = getSpeciesToRedist();
        setSpeciesPerf(speciesToRedist);
        setSpeciesAlloc(speciesToRedist);
        allocateParticles(speciesToRedist);
        updateSpeciesInfos();
    }

    /**
     * Gets all species to redivvy up particles for.
     * @return
     */
    private List<SpeciesInfo> getSpeciesToRedist() {
        ArrayList<SpeciesInfo> speciesToRedist = new ArrayList<SpeciesInfo>();
        for(Species species : tracker.getAllSpecies()) {
            SpeciesInfo info = speciesInfo.get(species);
            if(info != null) {
                speciesToRedist.add(info);
            }
        }
        return speciesToRedist;
    }

    /**
     * Sets the performances of the species.
     * @param speciesInfos
     */
    private void setSpeciesPerf(List<SpeciesInfo> speciesInfos) {
        for(SpeciesInfo info : speciesInfos) {
            double fitnessDelta = info.species.getSeedP().getPersonalBestFitness()[0] - info.lastFitness;
            if(fitnessDelta < 0) {
                // We can't allow for negative performance
                fitnessDelta = 0;
            }
            info.performance = fitnessDelta;
        }
    }

    private void setSpeciesAlloc(Collection<SpeciesInfo> speciesInfos) {
    	setSpeciesAllocFitness(speciesInfos);
    }
    
    /**
     * Sets the number of species allocation to species
     * based on their fitness, only.
     * 
     * @param speciesInfos
     */
    private void setSpeciesAllocFitness(Collection<SpeciesInfo> speciesInfos) {
    	// Good performers get priority
        ArrayList<SpeciesInfo> sortedInfos = new ArrayList<SpeciesInfo>();
        sortedInfos.addAll(speciesInfos);
        Collections.sort(sortedInfos, Collections.reverseOrder(new Comparator<SpeciesInfo>() {
            public int compare(SpeciesInfo a, SpeciesInfo b) {
                double aFitness = a.species.getSeedFitness()[0];
                double bFitness = b.species.getSeedFitness()[0];
                if(aFitness < bFitness) {
                    return -1;
                }
                if(aFitness > bFitness) {
                    return 1;
                }
                return 0;
            }
        }));

        // TODO: Get minSpeciesSize particles for each species
        // before anything else!
        double minFitness = Double.POSITIVE_INFINITY;
        double maxFitness = Double.NEGATIVE_INFINITY;
        double totalFitness = 0;
        int availableParticles = 0;
        for(SpeciesInfo info : sortedInfos) {
            if(info.species.getSeedFitness()[0] < minFitness) {
                minFitness = info.species.getSeedFitness()[0];
            }
            if(info.species.getSeedFitness()[0] > maxFitness) {
                maxFitness = info.species.getSeedFitness()[0];
            }
            totalFitness += info.species.getSeedFitness()[0];
            availableParticles += info.species.getParticles().size() - minSpeciesSize;
        }
        totalFitness -= (minFitness * speciesInfos.size());

        double excess = 0;
        int totalAllocated = 0;
        for(SpeciesInfo info : sortedInfos) {
            double fitness = info.species.getSeedFitness()[0];
            // Seeds of equal fitness share the particles evenly
            double share = excess + (totalFitness == 0 ? (double) availableParticles / sortedInfos.size()
                : availableParticles * (fitness - minFitness) / totalFitness);
            info.allocation = (share > pMax) ? pMax : (int)Math.floor(share);
            excess =  share - info.allocation;
            totalAllocated += info.allocation;
            // Reserve for species so it doesn't die and can be brought into
            // line with other high performers
            info.allocation += minSpeciesSize;
        }

        System.out.println("Allocated: " + totalAllocated + " available: " + availableParticles);
    }
    
    /**
     * This method uses non-dominated sorting to calculate
     * how species scale. Note that this allocates particles
     * depending on their rank scale.
     * 
     * @param speciesInfos
     */
    private void setSpeciesAllocNonDom(Collection<SpeciesInfo> speciesInfos) {
    	List<Collection<SpeciesInfo>> sortedInfos = nonDomSort(speciesInfos);
        int availableParticles = 0;
        int totalParticles = 0;
        for(SpeciesInfo info : speciesInfos) {        	
            availableParticles += info.species.getParticles().size() - minSpeciesSize;
            totalParticles += info.species.getParticles().size();
        }
        
        if(availableParticles < 0) {
        	availableParticles = totalParticles / minSpeciesSize;
        }        
        
        // Okay, having established non-dom sort, we do this:
        // Len(front1) * 1 + (Len(front2))* .5 + (Len(front3) * .25)
        // For evenly split populations.
        double multiplier = 1.0;
        double total = 0.0;
        for(Collection<SpeciesInfo> level : sortedInfos) {
        	total += multiplier * level.size();
        	multiplier /= 2;
        }
        double rank1Particles = availableParticles / total;
        if(rank1Particles > pMax) {
        	availableParticles = (int)((pMax / rank1Particles) * availableParticles);
        }
        
        int rank = 1;
        multiplier = 1.0;
        int totalAllocated = 0;
        double remainder = 0;
        for(Collection<SpeciesInfo> level : sortedInfos) {
        	// We must ADD!!! because we RESERVED minSpeciesSize for each species
        	double exactProportion = minSpeciesSize + (availableParticles * multiplier / total);
        	int proportion = (int)exactProportion;
        	double proportionFPart = exactProportion - proportion;
        	for(SpeciesInfo info : level) {
        		if(proportion > (totalParticles - totalAllocated))
        			proportion = totalParticles - totalAllocated;
        		info.allocation = proportion;
        		remainder += proportionFPart;
        		if(remainder >= 1.0 && (totalAllocated + proportion) < totalParticles) {
        			info.allocation++;
        			remainder --;
        		}
        		totalAllocated += info.allocation;
        	}
        	multiplier /= 2;
        	rank++;
        }
        System.out.println("Tick " + swarm.getCurrTick() + ": " + totalAllocated + "/" + totalParticles);
    }

    /**
     * Shifts the particle allocation from species to species
     * as per the species info entries provided.
     *
     * @param speciesToRedist
     */
    private void allocateParticles(Collection<SpeciesInfo> speciesToRedist) {
        int particleBalance = 0;

        // Some species might end up needing more particles sucked in
        // from the general population. We'll collect them and execute it
        // later.
        ArrayList<Species> needExtra = new ArrayList<Species>();

        // Reduce the size of ones with too big a size, and create queue
        // of ones with too small a size.
        for(SpeciesInfo info : speciesToRedist) {
            Species species = info.species;
            if(info.allocation > species.getParticles().size()) {
                needExtra.add(species);
            } else if(info.allocation < species.getParticles().size()) {
                ArrayList<Particle> speciesParticles = new ArrayList<Particle>();
                speciesParticles.addAll(species.getParticles());
                Collections.sort(speciesParticles, new FitnessComparator(true));
                ArrayList<Particle> particlesToRemove = new ArrayList<Particle>();
                particlesToRemove.addAll(
                    speciesParticles.subList(0, speciesParticles.size() - info.allocation)
                );
                if(model == null) {
                    model = particlesToRemove.get(0).getMovementModel();
                }
                speciesParticles.removeAll(particlesToRemove);

                for(Particle p : particlesToRemove) {
                    swarm.removeParticle(p);
                }
                particleBalance -= particlesToRemove.size();
                if(speciesParticles.isEmpty()) {
                    species.die();
                } else {
                    species.setParticles(speciesParticles);
                }
            }
        }
        // Now we have to populate species with the extra particles needed.
        for(Species species : needExtra) {
            SpeciesInfo info = speciesInfo.get(species);
            final int needed = info.allocation - species.getParticles().size();
            final double maxDist = 0.1;
            addToSpecies(species, maxDist, needed);
            particleBalance += needed;
        }

        // Populate the general population with particles,
        // balancing between those we generated for species and
        // those we took away.
        swarm.addParticles(-particleBalance, model);
    }

    /**
     * Updates the saved fitness and allocation levels of the species.
     * Dead species die.
     */
    private void updateSpeciesInfos() {
        // TODO: Let's not bother to update the old
        // info entries just yet.
        speciesInfo.clear();
        for(Species species : tracker.getAllSpecies()) {
            speciesInfo.put(species, new SpeciesInfo(species));
        }
    }

    /**
     * Adds randomly initialized particles to a species.
     *
     * @param species
     * @param maxDist
     * @param needed
     */
    private void addToSpecies(Species species, double maxDist, int needed) {
        final double[] STATIONARY = new double[swarm.getNumVariables()];
        ArrayList<Particle> particles = new ArrayList<Particle>();
        particles.addAll(species.getParticles());
        for(int i = 0; i < needed; i++) {
            double location[] = swarm.getRandomLocation(species.getSeed(), maxDist);
            Particle p = new Particle(location, STATIONARY, swarm, model);
            swarm.addParticle(p);
        }
    }

    public void step(SwarmEvent e) {
        if(swarm.getCurrTick() % redistInterval == 0){
            redistributeParticles();
        }
    }

    public void initialized(SwarmEvent e) {
        // Nothing needs to be done.
    }

    /**
     * Basic container for specie-related information to support
     * heuristics.
     */
    private class SpeciesInfo {
        public double lastFitness;
        public double[] lastSeedPos;
        public double performance;
        public int allocation;
        public Species species;

        public SpeciesInfo(Species species) {
            this.lastFitness = species.getSeedP().getPersonalBestFitness()[0];
            this.lastSeedPos = species.getSeed();
            this.species = species;
        }
    }
    
    /**
     * Species Info domination information;
     */
    private class SpeciesInfoDom {
    	public int dominatingSpecies = 0;
    	public ArrayList<SpeciesInfo> dominatedSpecies = new ArrayList<SpeciesInfo>();
    }

    /**
     * Does a non-dominated sort on the given collection
     * of SpeciesInfo entries.
     *
     *
     * @param infos
     * @return A collection of collection of ranks, where the first
     * 		   collection represents the first rank of nodes unranked,
     * 		   the second, the first removed, etc..
     */
    private List<Collection<SpeciesInfo>> nonDomSort(Collection<SpeciesInfo> infos) {
    	HashMap<double[], SpeciesInfo> mapping = new HashMap<double[], SpeciesInfo>();
    	for(SpeciesInfo currInfo : infos) {
    		double[] fitness = new double[2];
    		fitness[0] = currInfo.performance;
    		fitness[1] = currInfo.species.getSeedFitness()[0];
    		mapping.put(fitness, currInfo);
    	}
    	
    	List<Collection<double[]>> sortedFitnesses = Swarm.nonDomSort(mapping.keySet());
    	ArrayList<Collection<SpeciesInfo>> result = new ArrayList<Collection<SpeciesInfo>>(sortedFitnesses.size());
    	for(Collection<double[]> fitnessLevel : sortedFitnesses) {
    		ArrayList<SpeciesInfo> currLevelInfos = new ArrayList<SpeciesInfo>();
    		result.add(currLevelInfos);
    		for(double[] fitness : fitnessLevel) {
    			currLevelInfos.add(mapping.get(fitness));
    		}
    	}
    	return result;
    }

    /**
     * Determines which species' performances dominate the
     * other's. The species must be at least as good in every
     * objective and strictly better in at least one for
     * domination to return true.
     *
     * @param a
     * @param b
     * @return
     */
    private boolean dominates(SpeciesInfo a, SpeciesInfo b) {
    	// TODO: Incorporate lookahead to determine
    	// population performance
    	if(a.species.getSeedFitness()[0] > b.species.getSeedFitness()[0]
    			&& a.performance >= b.performance) {
    		return true;
    	} else if (a.species.getSeedFitness()[0] >= b.species.getSeedFitness()[0]
    				&& a.performance > b.performance) {
    		return true;
    	} else {
    		return false;
    	}
    }
}
