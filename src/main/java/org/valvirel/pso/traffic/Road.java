package org.valvirel.pso.traffic;

/**
 * A road based on segments, so no direction changes are allowed, and everything is based
 * for one-way traffic.
 */
public class Road {

  /** the exit */
  private Intersection exit;

  /**
   * @param exit the exit to set
   */
  public void setExit(Intersection exit) {
    this.exit = exit;
  }

}
