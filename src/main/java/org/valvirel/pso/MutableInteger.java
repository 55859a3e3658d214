package org.valvirel.pso;

/**
 * An int that can be changed in place, so that it can be kept in a collection
 * and counted up or down (ANPSO counts the steps particles spend near each other).
 */
public class MutableInteger {
    private int value;

    public MutableInteger(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void increment() {
        value++;
    }

    public void decrement() {
        value--;
    }
}
