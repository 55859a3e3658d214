/*
 * Scores a knapsack solution encoded in a particle position. A pluggable representation decodes
 * the position into a count for each item type, and the counts are summed against per-type values
 * and weights. Overweight solutions score minus their excess weight, and positions that cannot be
 * decoded score negative infinity. The number of variables and their ranges come from the
 * representation, not from the item count.
 */
package org.valvirel.pso;

public class KnapsackProblem implements FitnessFunction {

	private KnapsackRepresentation representation;
	
	private int numItemTypes;
	private double[] weights;
	private double[] values;
	private double capacity;
	private int maxItems;
	
	public KnapsackProblem(int numItemTypes) {
		this(new DefaultKnapsackRepresentation(), numItemTypes);
	}
	
	
	public KnapsackProblem(KnapsackRepresentation representation, int numItemTypes) {
		this.representation = representation;
		this.numItemTypes = numItemTypes;

		// Capacity is n, weights grow from 0 up to n-1, values are w (weight).
		this.capacity = numItemTypes;
		this.maxItems = numItemTypes;
		
		weights = new double[numItemTypes];
		values = new double[numItemTypes];
		
		for (int i = 0; i < weights.length; i++) {
			weights[i] = i;
			values[i] = i;
		}
	}
	
	public double getFitness(double[] location) {
		// Determine solution represented by the location position.
		int[] itemQuantities = representation.decode(location, this);
		// A null decoding marks a position with no solution; negative infinity ranks it below
		// every overweight one.
		if (itemQuantities == null) return Double.NEGATIVE_INFINITY;
		
		// Sum.
		double totalValue = 0;
		double totalWeight = 0;
		for (int i = 0; i < itemQuantities.length; i++) {
			totalValue += itemQuantities[i] * values[i];
			totalWeight += itemQuantities[i] * weights[i];
		}
		
		if (totalWeight > capacity) {
			// With n=4 (capacity 4), counts {0,1,0,1} weigh 1+3=4 and score their value, 4; counts
			// {0,0,1,1} weigh 5 and score 4-5 = -1.
			return capacity - totalWeight;
		}
		
		return totalValue;
	}

	public int getNumVariables() {
		return representation.getNumVariables(this);
	}

	public Range[] getPreferredRanges() {
		return representation.getPreferredRanges(this);
	}

	public double getCapacity() {
		return capacity;
	}

	public void setCapacity(double capacity) {
		this.capacity = capacity;
	}

	public double[] getValues() {
		return values;
	}

	public void setValues(double[] values) {
		// A replacement must keep the old length so its indexes still match the weights and the
		// decoded counts; the array is stored as given.
		if(this.values != null && values.length != this.values.length) throw new IllegalArgumentException("Cannot change the number of item types");
		this.values = values;
	}

	public double[] getWeights() {
		return weights;
	}

	public void setWeights(double[] weights) {
		if(this.weights != null && weights.length != this.weights.length) throw new IllegalArgumentException("Cannot change the number of item types");
		this.weights = weights;
	}

	public int getMaxItems() {
		return maxItems;
	}

	public void setMaxItems(int maxItems) {
		this.maxItems = maxItems;
	}

	public int getNumItemTypes() {
		return numItemTypes;
	}

	public void setNumItemTypes(int numItemTypes) {
		this.numItemTypes = numItemTypes;
	}
	
}
