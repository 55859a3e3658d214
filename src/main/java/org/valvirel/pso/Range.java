package org.valvirel.pso;

public class Range {
	
	private double min;
	private double max;

	public Range(double min, double max) {
		this.min = min;
		this.max = max;
	}
	
	public double getMin() {
		return min;
	}
	
	public double getMax() {
		return max;
	}
	
	public double getSize() {
		return max - min;
	}
	
	/**
	 * Determines if the given point is contained in the range or not.
	 */
	public boolean contains(double point) {
		if (point >= min && point <= max)
			return true;
		return false;
	}
	
	/**
	 * Determines if the given range is completely contained in this range or not.
	 */
	public boolean contains(Range other) {
		if (getMin() <= other.getMin() && getMax() >= other.getMax()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Finds the intersection with another range. If the two ranges do not
	 * intersect, the result is <code>null</code>.
	 */
	public Range intersection(Range other) {
		if (other.getMin() < getMin())
			return other.intersection(this);
		if (getMax() > other.getMin()) {
			return new Range(other.getMin(), Math.min(getMax(), other.getMax()));
		} else {
			return null;
		}
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == null || other.getClass() != getClass()) {
			return false;
		}
		Range otherRange = (Range) other;
		if (getMin() == otherRange.getMin() && getMax() == otherRange.getMax()) {
			return true;
		} 
		return false;
	}
	
	@Override
	public int hashCode() {
		return (int) Double.doubleToRawLongBits(getMin() * getMax());
	}
	
	@Override
	public String toString() {
		return super.toString() + "[" + getMin() + ", " + getMax() + "]";
	}

}
