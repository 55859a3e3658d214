/*
 * Wraps another FitnessFunction and forwards every call to it, counting only the calls to
 * getFitness; callers read the count with getEvaluations and set it back to zero with
 * resetEvaluations.
 */
package org.valvirel.pso;

/**
 * Acts as a decorator/delegate for a FitnessFunction,
 * keeping track of how many evaluations occur.
 * 
 */
public class EvaluationCounter implements FitnessFunction {
    private FitnessFunction delegate;
    private int evaluations = 0;

    public EvaluationCounter(FitnessFunction delegate) {
        // Fail fast!
        if(delegate == null) {
            throw new NullPointerException("Delegate cannot be null");
        }
        this.delegate = delegate;
    }

    public int getEvaluations(){
        return evaluations;
    }

    public void resetEvaluations(){
        evaluations = 0;
    }

    public int getNumVariables() {
        return delegate.getNumVariables();
    }

    public double getFitness(double[] location) {
        // Counted before delegating, so an evaluation whose delegate throws is still included in
        // the total.
        evaluations++;
        return delegate.getFitness(location);
    }

    public Range[] getPreferredRanges() {
        return delegate.getPreferredRanges();
    }

}
