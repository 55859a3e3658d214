/*
 * Tree leaf that holds a single point, copied on construction and on every read; its closest point
 * to any target is that point itself.
 */
package org.valvirel.pso;

public class LeafNode extends TreeNode {

	private double[] point = null;
	
	public LeafNode(double[] point) {
		super(point.length);
		this.point = new double[point.length];
		System.arraycopy(point, 0, this.point, 0, point.length);
	}
	
	public double[] getPoint() {
		double[] result = new double[point.length];
		System.arraycopy(point, 0, result, 0, point.length);
		return result;
	}

	public double[] getClosestPointTo(double[] target) {
		return this.getPoint();
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof LeafNode)) return false;
		LeafNode other = (LeafNode) o;
		// Checking the dimension counts first keeps the loop within both arrays.
		if (other.getNumDimensions() != this.getNumDimensions()) return false;
		
		double[] otherPoint = other.getPoint();
		
		for (int i = 0; i < otherPoint.length; i++) {
			if (otherPoint[i] != this.point[i]) return false;
		}
		
		return true;
	}
	
	public int hashCode() {
		long result = 0l;
		for (int i = 0; i < point.length; i++) {
			result ^= Double.doubleToLongBits(point[i]);
			// Each coordinate's bit pattern is XORed in and then shifted right one place, so
			// coordinate order affects the hash.
			result >>= 1;
		}
		return (int) result;
	}
}
