package org.valvirel.pso.traffic;

import java.util.ArrayList;
import java.util.HashMap;

public class Intersection {
  /**The default green time that will be allocated to an intersection*/
  public static final double DEFAULT_GREEN_TIME = 30;

  /**
   * A mapping between the entry and exits of this intersection. Note that
   * all intersections will have only continuous movement, no direction changes, e.g. 
   * no turns are allowed.
   */
  private HashMap<Road, Road> exits = new HashMap<Road, Road>();

  /**Groups of entry roads sharing the same green phase, indexed by
   * sequence number.*/
  private ArrayList<ArrayList<Road>> roadSeq = new ArrayList<ArrayList<Road>>();

  /** The all red time period between phases*/
  private double allRedTime = 5;

  /** The yellow time period between phases */
  private double yellowTime = 5;

  /** The green time for each phase */
  private double[] greenTimes = new double[]{};

  /** Sequence Number for the current Phase*/
  private int currSeqNum = 0;

  /** The time until the current green phase ends; negative while all red*/
  private  double timeTilRed = 0;


  /**
   * Adds a road to this intersection
   * @param sequenceNum The sequence number that it needs to be added to, the
   *  sequence numbers should be sequential starting at 0.
   * @param entry The road sending traffic to this intersection
   * @param exit The road receiving traffic from this intersection.
   */
  public void addRoad(int sequenceNum, Road entry, Road exit) {
    this.exits.put(entry, exit);

    while (roadSeq.size() <= sequenceNum) {
      roadSeq.add(new ArrayList<Road>());
    }

    roadSeq.get(sequenceNum).add(entry);

    if (greenTimes.length <= sequenceNum) {
      double[] temp = greenTimes;
      greenTimes = new double[sequenceNum + 1];
      // copy the old values
      System.arraycopy(temp, 0, greenTimes, 0, temp.length);
      // initialize the remaining values
      for (int i = temp.length; i < greenTimes.length; i++) {
        greenTimes[i] = DEFAULT_GREEN_TIME;
      }
    }

    entry.setExit(this);
  }

  /**
   * @return the allRedTime
   */
  public double getAllRedTime() {
    return allRedTime;
  }

  /**
   * @param allRedTime the allRedTime to set
   */
  public void setAllRedTime(double allRedTime) {
    this.allRedTime = allRedTime;
  }

  /**
   * @param sequenceNum The seq num to get the time for.
   * @return the greenTime
   */
  public double getGreenTime(int sequenceNum) {
    return greenTimes[sequenceNum];
  }

  /**
   * @param sequenceNum The seq num to set the green time for.
   * @param greenTime the greenTime to set
   */
  public void setGreenTime(int sequenceNum, double greenTime) {
    greenTimes[sequenceNum] = greenTime;
  }

  /**
   * @return the yellowTime
   */
  public double getYellowTime() {
    return yellowTime;
  }

  /**
   * @param yellowTime the yellowTime to set
   */
  public void setYellowTime(double yellowTime) {
    this.yellowTime = yellowTime;
  }

  /**
   * @param entry The entrance road to get the exit for.
   * @return the exit road corrresponding to a entrance road.
   */
  public Road getExit(Road entry) {
    return exits.get(entry);
  }

  /**
   * @return the currSeqNum
   */
  public int getCurrSeqNum() {
    return currSeqNum;
  }

  /**
   * @return the time remaining until the current green phase turns red, will
   * be zero if the light is already red
   */
  public double getTimeTilRed() {
    if (timeTilRed < 0) return 0;
    return timeTilRed;
  }

  /**
   * @return the number of seconds until a green light should come through, will
   * be zero if the light is already green
   */
  public double getTimeTilGreen() {
    if (timeTilRed > 0) return 0;
    return allRedTime + timeTilRed;
  }

  /**
   * Updates the time until the next green signal, to be called for change in 
   * time units to update this intersection's state.
   * @param amount The number amount of time change length.
   */
  public void incrementTime(double amount) {
    timeTilRed -= amount;
    if (timeTilRed <= -allRedTime) {
      // the all red light has finished and we should progress to the next green 
      // light sequence. 
      currSeqNum = (currSeqNum + 1) % greenTimes.length;
      timeTilRed += greenTimes[currSeqNum] + allRedTime;
    }
  }

  /**
   * Returns true if the specified entry road should be allowed to travel into
   * this intersection.
   * @param road The road to check if it is green for
   * @return true if it is correct for the road to be green.
   */
  public boolean canProceed(Road road) {
    if (timeTilRed > 0 && roadSeq.get(currSeqNum).contains(road)) {
      // the current phase is green and includes this road
      return true;
    }
    return false;
  }
  
}
