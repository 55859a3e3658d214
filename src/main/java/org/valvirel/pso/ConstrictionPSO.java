package org.valvirel.pso;

import java.util.HashMap;
import java.util.LinkedHashSet;

import uchicago.src.sim.util.Random;

/**
 * Particle swarm movement model using a constriction factor on the velocity.
 */
public class ConstrictionPSO implements MovementModel, SwarmListener {
    /** Stores information to the currently active swarm */
    protected Swarm swarm;
    /** How good the best known location is */
    protected double gBestFitness = Double.NEGATIVE_INFINITY;
    /** The best location for the entire swarm */
    protected double gBestLocation[] = null;
    /** Default acceleration coefficients */
    protected double phi1 = 2.05, phi2 = 2.05;
    /** How much of a constraining factor is applied */
    private static double kappa = 1.0;
    /** Represents how much of a constriction was applied to the velocity */
    protected double constriction;
    /** Stores the range being used for this elements */
    protected Range decisionRange[] = null;
    /** Stores the change in velocity that was used */
    protected HashMap<Particle, double[]> velocityDeltas = new HashMap<Particle, double[]>();
    /** Stores the specific neighborhood model we're using */
    protected Neighborhood neighborhood;
    /** Stores a list of all particles being controlled by this movement model */
    protected LinkedHashSet<Particle> particles = new LinkedHashSet<Particle>();

    /**
     * Create a model using the default set of parameters and a global
     * neighborhood.
     * @param swarm The swarm that will use this movement model
     */
    public ConstrictionPSO(Swarm swarm) {
        this(swarm, null);
    }

    /**
     * Create a model using the default set of parameters
     * @param swarm The swarm that will use this movement model
     * @param neighborhood The neighborhood model to use
     */
    public ConstrictionPSO(Swarm swarm, Neighborhood neighborhood) {
        this(swarm, 2.05, 2.05, neighborhood);
    }

    /**
     * Create a model based on the provided seting and a global neighborhood.
     * @param swarm The swarm that will use this movement model
     * @param phi1 The value of phi1 to use
     * @param phi2 The value of phi2 to use
     */
    public ConstrictionPSO(Swarm swarm, double phi1, double phi2) {
        this(swarm, phi1, phi2, null);
    }

    /**
     * Create a model based on the provided parameters for this given swarm
     * @param swarm The swarm that will use this movement model
     * @param phi1 The value of phi1 to use
     * @param phi2 The value of phi2 to use
     * @param neighborhood What neighborhood model to use; a global neighborhood if null
     */
    public ConstrictionPSO(Swarm swarm, double phi1, double phi2, Neighborhood neighborhood) {
        if(neighborhood == null) {
            neighborhood = new GlobalNeighborhood();
        }
        this.neighborhood = neighborhood;
        this.phi1 = phi1;
        this.phi2 = phi2;
        this.constriction = calculateConstriction(phi1 + phi2);
        this.swarm = swarm;
        swarm.addSwarmListener(this);
    }

    /**
     * Retrieve the model being used to decide neighborhoods
     * @return The object being used for neighborhoods
     */
    @Override
    public Neighborhood getNeighborhood() {
        return neighborhood;
    }

    /**
     * Provide a Neighborhood object to be used by the calculateNBestLoc() method
     * @param neighborhood The Neighborhood model to use
     */
    public void setNeighborhood(Neighborhood neighborhood) {
        this.neighborhood = neighborhood;
        for(Particle particle : particles) {
            neighborhood.register(particle);
        }
    }

    /**
     * Based on the provided particle, calculate the velocity change for this particular
     * particle.
     * @param particle The particle to get the velocity for
     * @return The velocity for this particle
     */
    @Override
    public double[] getNextVelocity(Particle particle) {
        if(decisionRange == null) {
            decisionRange = swarm.getVariableRange();
        }
        double nBestLocation[] = calculateNBestLoc(particle);
        double pBestLocation[] = particle.getPersonalBestLocation();
        double currentLocation[] = particle.getLocation();
        double velocity[] = particle.getVelocity();
        double randomVector1[] = new double[swarm.getNumVariables()];
        double randomVector2[] = new double[swarm.getNumVariables()];

        for(int i = 0; i < randomVector1.length; i++) {
            randomVector1[i] = phi1 * Random.uniform.nextDouble();
        }

        for(int i = 0; i < randomVector2.length; i++) {
            randomVector2[i] = phi2 * Random.uniform.nextDouble();
        }

        velocity = VectorMath.multiply(constriction,
            VectorMath.add(velocity,
                VectorMath.multiply(randomVector1, new double[][]{VectorMath.subtract(pBestLocation, new double[][]{currentLocation})}),
                VectorMath.multiply(randomVector2, new double[][]{VectorMath.subtract(nBestLocation, new double[][]{currentLocation})})));

        // Flatten out the velocity
        for(int i = 0; i < velocity.length; i++) {
            velocity[i] = Math.max(-decisionRange[i].getSize(), Math.min(velocity[i], decisionRange[i].getSize()));
        }

        return velocity;
    }

    /**
     * Obtain the particle that is the best from the neighborhood
     * @param p The particle to calculate the neighborhood for
     * @return The location of the best particle in the neighborhood
     */
    protected double[] calculateNBestLoc(Particle p) {
        Particle bestParticle = null;
        for(Particle particle : neighborhood.getNeighborhoodOf(p)) {
            if(bestParticle == null || particle.getPersonalBestFitness()[0] > bestParticle.getPersonalBestFitness()[0]) {
                bestParticle = particle;
            }
        }
        return bestParticle.getPersonalBestLocation();
    }

    /**
     * Update the global best fitness and location from the current
     * fittest particle.
     * @param e The change in locations
     */
    @Override
    public void step(SwarmEvent e) {
        Particle bestParticle = null;
        for(Particle particle : particles) {
            if(bestParticle == null || particle.getFitness()[0] > bestParticle.getFitness()[0]) {
                bestParticle = particle;
            }
        }

        if(bestParticle.getFitness()[0] > gBestFitness) {
            gBestFitness = bestParticle.getFitness()[0];
            System.arraycopy(bestParticle.getLocation(), 0, gBestLocation, 0, gBestLocation.length);
        }
    }

    /**
     * Set the original conditions of this model based on the initial properties
     * @param e The event sent from the swarm once it has been fully initialized
     */
    @Override
    public void initialized(SwarmEvent e) {
        if(swarm.getNumObjectives() != 1) {
            throw new RuntimeException("This movement model only supports single objective optimisation");
        }

        gBestLocation = new double[swarm.getNumVariables()];
    }

    /**
     * Allow a particle to begin using the velocity update rules
     * @param particle The particle to start using the speed changes
     */
    @Override
    public void register(Particle particle) {
        particles.add(particle);
        if(neighborhood != null) {
            neighborhood.register(particle);
        }
    }

    /**
     * Particle will no longer use the velocity rules
     * @param particle The particle to remove from the update pool
     */
    @Override
    public void deregister(Particle particle) {
        particles.remove(particle);
        if(neighborhood != null) {
            neighborhood.deregister(particle);
        }
    }

    /**
     * Get the best fitness found by the swarm so far
     * @return the best fitness so far
     */
    public double getBestFitness() {
        return gBestFitness;
    }

    /**
     * Obtain the location of the global for the entire run
     * @return the best location to date
     */
    public double[] getBestLocation() {
        return gBestLocation;
    }

    /**
     * Calculate the constriction factor based on phi
     * @param phi What phi value to use
     * @return The constriction factor
     */
    public static double calculateConstriction(double phi) {
        return 2 * kappa / Math.abs(2 - phi - Math.sqrt(phi * phi - 4 * phi));
    }

    private static class Attractor {
        public ParticleAttractor attractor;
        public double weight;
        public Attractor(ParticleAttractor attractor, double weight) {
            this.attractor = attractor;
            this.weight = weight;
        }
    }

    /**
     * Obtain the constriction value
     * @return the constriciton factor
     */
    public double getConstriction() {
        return constriction;
    }

    /**
     * Set a value for the constriction
     * @param constriction what to use for the factor
     */
    public void setConstriction(double constriction) {
        this.constriction = constriction;
    }
}
