/*
 * Watches a swarm for changes in its fitness landscape after every step. When it finds one, it
 * clears the swarm's personal bests and notifies its Observable observers. The constructor
 * registers the listener with the swarm, so step is called once per swarm step with no further
 * wiring. The USE_SPECIES_BESTS constant picks one of two checks: re-evaluating the personal best
 * locations of top particles, or re-evaluating a fixed set of random sample points whose stored
 * fitnesses are kept between calls. Both checks treat a difference above Swarm.EPSILON between a
 * stored and a fresh fitness as a change.
 */
package org.valvirel.pso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * Checks periodically for a change in the fitness landscape, and notifies any
 * observers if a change is detected.
 */
public class FitnessChangeListener extends Observable implements SwarmListener {
  /** If true, will use the local bests. */
  private static final boolean USE_SPECIES_BESTS = true;

  /** Swarm associated with this listener. */
  private Swarm                swarm;

  /** The fitness function being used by the swarm. */
  private FitnessFunction      fitnessFunc;

  /** Used to rank species. */
  private static class Species implements Comparable<Species> {
    private Collection<Particle> members;

    private Particle             best;

    /**
     * Members must be non-empty, because Collections.max throws on an empty collection, and each
     * member needs a personal best fitness.
     */
    public Species(Collection<Particle> members) {
      this.members = members;
      recalcBest();
    }

    public Particle getBest() {
      return best;
    }

    /**
     * Sets best to the member with the highest primary personal best fitness. The value is fixed
     * until this is called again, so it goes stale if members' personal bests change.
     */
    public void recalcBest() {
      best = Collections.max(members, new FitnessComparator(true));
    }

    /**
     * Orders species ascending by their best member's primary personal best fitness, so after
     * sorting the strongest species is last.
     */
    @Override
    public int compareTo(Species o) {
      double delta = best.getPersonalBestFitness()[0] -
                     o.getBest().getPersonalBestFitness()[0];

      if (delta < 0) {
        return -1;
      } else if (delta > 0) {
        return 1;
      } else {
        return 0;
      }
    }

  }

  /** The number of points/species to check for changes. */
  private int                  numToCheck  = 5;

  /** Points to check if not using species bests. */
  private double[][]           points;

  /** Fitnesses of the points to check if not using species bests. */
  private double[]             fitnesses;

  /**
   * Constructs a new observable that contains a changed flag that changes to
   * true if it detects some significant change in the environment.
   * 
   * @param swarm The swarm to watch for changes.
   * @param fitnessFunc The fitness function to watch for changes.
   */
  public FitnessChangeListener(Swarm swarm, FitnessFunction fitnessFunc) {
    super();

    this.swarm = swarm;
    this.fitnessFunc = fitnessFunc;
    swarm.addSwarmListener(this);
  }

  @Override
  public void initialized(SwarmEvent e) {
  }

  @Override
  public void step(SwarmEvent e) {
    boolean changeDetected;

    if (USE_SPECIES_BESTS) {
      changeDetected = checkUsingSpeciesBest();
    } else {
      changeDetected = checkUsingRandomPoints();
    }

    // Personal bests are cleared before observers run. setChanged must come before
    // notifyObservers, or Observable sends nothing.
    if (changeDetected) {
      swarm.clearPersonalBests();
      setChanged();
      notifyObservers();
    }
  } // step

  /**
   * Returns true as soon as any checked particle's stored personal best fitness differs from a
   * fresh evaluation at its personal best location.
   */
  private boolean checkUsingSpeciesBest() {
    ArrayList<Particle> particlesToCheck = new ArrayList<Particle>(numToCheck);

    Neighborhood neighborhood = swarm.getDefaultMovementModel()
        .getNeighborhood();
    // With species, the bests of up to numToCheck species are checked, strongest first. For
    // example, 8 species with numToCheck 5 check the bests of the top five.
    if (neighborhood instanceof SpeciesNeighborhood) {
      SpeciesNeighborhood speciesNeighborhood = (SpeciesNeighborhood) neighborhood;
      // Fully qualified because the nested Species class hides the package-level type of the same
      // name.
      List<org.valvirel.pso.Species> species = speciesNeighborhood.getAllSpecies();

      if (species == null) {
        return false;
      }

      ArrayList<Species> speciesList = new ArrayList<Species>(species.size());
      for (org.valvirel.pso.Species currSpecies : species) {
        speciesList.add(new Species(currSpecies.getParticles()));
      }

      Collections.sort(speciesList);
      // Reads from the end of the ascending list, so count 0 takes the strongest species.
      for (int count = 0; (count < numToCheck) && (count < speciesList.size()); count++) {
        particlesToCheck.add(speciesList.get(speciesList.size() - count - 1)
            .getBest());
      }
    } else {
      // The particles are copied into a new list so the shuffle below does not reorder the swarm's
      // own collection.
      ArrayList<Particle> allParticles = new ArrayList<Particle>();
      allParticles.addAll(swarm.getParticles());

      /* Pick the global best and then a few randomly-selected others */
      particlesToCheck.add(Collections.max(allParticles,
          new FitnessComparator(true)));
      // The shuffle can place the global best among the next picks, so it may be checked twice and
      // fewer distinct particles get tested.
      Collections.shuffle(allParticles);
      Iterator<Particle> iterator = allParticles.iterator();

      // Starts at 1 because the global best already fills one of the numToCheck slots.
      for (int count = 1; (count < numToCheck) && iterator.hasNext(); count++) {
        particlesToCheck.add(iterator.next());
      }
    } // else - check using global best and random selected
    for (Particle p : particlesToCheck) {
      if (Math.abs(fitnessFunc.getFitness(p.getPersonalBestLocation())
          - p.getPersonalBestFitness()[0]) > Swarm.EPSILON) {
        return true;
      }
    }

    return false;
  }

  /**
   * The sample points are drawn once, lazily, on the first call and then kept. Each call
   * re-evaluates all of them and stores any new fitness, so one shift is reported once and not
   * again on the next step.
   */
  private boolean checkUsingRandomPoints() {
    if (points == null) {
      Range ranges[] = swarm.getVariableRange();
      points = new double[numToCheck][swarm.getNumVariables()];
      fitnesses = new double[numToCheck];

      /* Initialise points and fitnesses */
      for (int i = 0; i < points.length; ++i) {
        for (int j = 0; j < points[i].length; ++j) {
          // Uniform within each variable's range; for example, min -5 and size 10 give values in
          // [-5, 5).
          points[i][j] = ranges[j].getMin() + Math.random() * ranges[j].getSize();
        }
        fitnesses[i] = fitnessFunc.getFitness(points[i]);
      }
    }

    /* Re-evaluate each point, and check for changes in the landscape */
    boolean changeDetected = false;
    // There is no early return, so every stored fitness is refreshed even after a change has been
    // found.
    for (int i = 0; i < points.length; ++i) {
      double currentFitness = fitnessFunc.getFitness(points[i]);
      if (Math.abs(currentFitness - fitnesses[i]) > Swarm.EPSILON) {
        fitnesses[i] = currentFitness;
        changeDetected = true;
      }
    }

    return changeDetected;
  } // checkUsingRandomPoints
}
