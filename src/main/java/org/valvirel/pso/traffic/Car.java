/*
 * Declares an empty traffic class with no fields or behaviour.
 */
package org.valvirel.pso.traffic;

public class Car {

}
