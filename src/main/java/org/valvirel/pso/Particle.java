package org.valvirel.pso;

import java.util.Arrays;

import uchicago.src.sim.engine.CustomProbeable;

/**
 * A single point in a particle swarm optimization algorithm. The particle represents a position vector,
 * together with a velocity vector and personal best position.
 * 
 * <p>
 * Particles have an optional time (in ticks) until they are active.  This
 * can be set to -1 to de-active the particle.
 * 
 * <p><b>Note:</b> Particles don't optimize, they just hang out in the search
 * space. {@link Swarm} is responsible for optimization.
 * 
 * 
 */
public class Particle implements Cloneable, CustomProbeable {
  private static final int INACTIVE = -1;
  
// FIELDS
  
  private double[] personalBestLocation;
  private double[] personalBestFitness;
  private double[] location;
  private double[] velocity;
  private double[] fitness;
  private Swarm swarm;
  private MovementModel movementModel;
  /**
   * After how many steps the particle will become active.
   */
  private int stepsUntilActive = 0;

// ACCESSORS/ADMINISTRATIVE
  
  /**
   * Creates a new Particle.
   * 
   * @param location Current location.
   * @param velocity Current velocity.
   * @param swarm The swarm that this particle  is a member of.
   * @param movementModel 
   */
  public Particle(double[] location, double[] velocity, Swarm swarm, 
      MovementModel movementModel) {
    this.velocity = velocity;
    this.swarm = swarm;
    this.movementModel = movementModel;
    
    movementModel.register(this);
    setLocation(location);
  }
  
  /**
   * Returns a <i>reference</i> to the current location of this particle.
   *
   */
  public double[] getLocation() {
    return location;
  }
  
  /**
   * Get the current velocity of the particle.  This is a reference to the actual
   * velocity vector, it should not be modified. 
   */
  public double[] getVelocity() {
    return velocity;
  }
  
  public void setLocation(double[] location) {
    this.location = location;
    fitness = swarm.calculateFitness(location);
    
    if(personalBestFitness == null || fitness[0] > personalBestFitness[0]) {
      if(personalBestFitness == null) {
        personalBestFitness = new double[fitness.length];
        personalBestLocation = new double[location.length];
      }
      setPBestToCurrent();
    }
  }
  
  /**
   * Set the particle's velocity.
   */
  public void setVelocity(double[] velocity) {
    if(velocity.length != this.velocity.length) {
      throw new IllegalArgumentException("Array is wrong size");
    }
    System.arraycopy(velocity, 0, this.velocity, 0, velocity.length);
  }
  
  public Swarm getSwarm() {
    return swarm;
  }
  
  public double[] getPersonalBestFitness() {
    return personalBestFitness;
  }
  
  public double[] getPersonalBestLocation() {
    return personalBestLocation;
  }
  
  /**
   * Do one movement using the current movement model.
   *
   */
  public void move() {
    if(isActive()) {
      //Make sure location adheres to all restrictions that this swarm imposes.
      //No need to sanitize velocity because it's limited by the location
      //phase of the PSO.
      double[] validLocation = swarm.sanitizeLocation(
          VectorMath.add(location, 
          new double[][] {movementModel.getNextVelocity(this)}));
      
      //Assume that if the location was fixed, then the velocity was
      //also.
      velocity = VectorMath.subtract(validLocation, new double[][] {location});
      setLocation(VectorMath.add(location, 
      	  new double[][] { velocity }));
    } else if(stepsUntilActive > 0) {
      stepsUntilActive--;
    }
  }
  
  public void clearPBestMemory() {
    Arrays.fill(personalBestFitness, Double.NEGATIVE_INFINITY);
    //Setting location will cause personal best to be updated (since
    //the current fitness is definitely > -infinity)
    setLocation(location);
  }
  
  public void setPBestToCurrent() {
      System.arraycopy(fitness, 0, personalBestFitness, 0, fitness.length);
      System.arraycopy(location, 0, personalBestLocation, 0, location.length);
  }
  
  public MovementModel getMovementModel() {
    return movementModel;
  }

  public double[] getFitness() {
    return fitness;
  }
  
  public boolean dominates(Particle other) {
    boolean dominates = false;
    double[] ourFitness = getFitness();
    double[] otherFitness = other.getFitness();
    if(otherFitness.length != ourFitness.length) {
      throw new InvalidComparisonException(
          "Cannot compare a particle with " + ourFitness.length 
          + " fitness(es) to a particle with " 
          + otherFitness.length + " fitness(es)");
    }
    for(int i = 0; i < ourFitness.length; i++) {
      if(ourFitness[i] > otherFitness[i]) {
        dominates = true;
      } else if (ourFitness[i] < otherFitness[i]) {
        return false;
      }
    }
    return dominates;
  }
  
  /**
   * Check if one fitness vector dominates another
   */
  public static boolean dominates(double[] fitness1, double[] fitness2) {
    boolean dominates = false;
    if(fitness2.length != fitness1.length) {
      throw new InvalidComparisonException(
          "fitness1 and fitness2 must have the same length");
    }
    for(int i = 0; i < fitness1.length; i++) {
      if(fitness1[i] > fitness2[i]) {
        dominates = true;
      } else if (fitness1[i] < fitness2[i]) {
        return false;
      }
    }
    return dominates;
  }

  /**
   * Whether this particle is currently 'active'.  'Active' particles are ones that
   * aren't waiting for stepsUntilActive to be decremented to 0.
   *
   * @return <code>true</code> if eligible to be used by the algorithm, <code>false</code>
   * otherwise.
   */
  public boolean isActive() {
    
    if(stepsUntilActive == 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Activate or de-activate a particle.
   *
   * @param active whether to activate the particle.
   */
  public void setActive(boolean active) {
    stepsUntilActive = (active ? 0 : INACTIVE);
  }

  /**
   * Set the number of steps until the particle becomes active.
   *
   * @param stepsUntilActive Number of steps until active (<tt>0</tt> means active,
   * <tt>-1</tt> means inactive).
   */
  public void setStepsUntilActive(int stepsUntilActive) {
    this.stepsUntilActive = stepsUntilActive;
  }

 /**
  * Get the number of steps until the particle becomes active.
  *
  * @return Number of steps until active.
  */
  public int getStepsUntilActive() {
    return stepsUntilActive;
  }
  
  public Particle clone() {
    try {
      Particle copy = (Particle) super.clone();
      copy.personalBestLocation = personalBestLocation.clone();
      copy.personalBestFitness = personalBestFitness.clone();
      copy.velocity = velocity.clone();
      return copy;
    } catch(CloneNotSupportedException cnse) {
      throw new InternalError("Got impossible CloneNotSupportedException");
    }
    
  }
  
////////////
////// Probeable
////////////
  
    public String[] getProbedProperties() {
      return new String[] { "CurrLocation", "CurrVelocity", "CurrFitness",
          "pBestLocation", "pBestFitness" };
  }

  public String getCurrLocation() {
    return Swarm.toString(location);
  }

  public String getCurrVelocity() {
    return Swarm.toString(velocity);
  }

  public String getCurrFitness() {
    return Swarm.toString(fitness);
  }
  
  public String getPBestLocation() {
    return Swarm.toString(personalBestLocation);
  }

  public String getPBestFitness() {
    return Swarm.toString(personalBestFitness);
  }
}
