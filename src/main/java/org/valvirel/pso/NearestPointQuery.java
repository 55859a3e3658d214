package org.valvirel.pso;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.PriorityQueue;

/**
 * Returns points on a tree sorted by the distance
 * to a certain point.
 */
public class NearestPointQuery implements Iterator {
	
	private double[] target;
	private PriorityQueue<TreeNode> queue = new PriorityQueue<TreeNode>(11, new DistanceComparitor());
	private LeafNode next;
	private boolean nextComputed = false;
	private int numChildren;
	
	public NearestPointQuery(double[] target, BranchNode rootNode) {
		numChildren = (int) Math.pow(2,rootNode.getNumDimensions());
		
		//Take a copy of the point
		this.target = new double[target.length];
		System.arraycopy(target, 0, this.target, 0, target.length);
		
		queue.add(rootNode);
	}
	
	private void computeNextNode() {  	
		next = null;
		while(next == null && !queue.isEmpty()) {
			TreeNode element = queue.remove();
			 if(element instanceof LeafNode) {
				next = (LeafNode) element;
			 } else if(element instanceof BranchNode) {
				BranchNode branch = (BranchNode) element;
				for(int i = 0; i < numChildren; i++) {
					TreeNode child = branch.getChild(i);
					if(child != null) queue.add(child);
				}
			 }
		}
		
		nextComputed = true;
	}

	//##### Private Classes #####

	//The queue will order the nodes according to the closet point
	//of the node's bounding region to the target point.
	private class DistanceComparitor implements Comparator {
		public int compare(Object obj1, Object obj2) {
			TreeNode node1 = (TreeNode) obj1;
			TreeNode node2 = (TreeNode) obj2;
			double[] node1Point = node1.getClosestPointTo(target);
			double[] node2Point = node2.getClosestPointTo(target);
			double node1Dist = VectorMath.length(VectorMath.subtract(node1Point, target));
			double node2Dist = VectorMath.length(VectorMath.subtract(node2Point, target));
			if(node1Dist < node2Dist) return -1;
			if(node1Dist > node2Dist) return 1;
			//In case of a tie, favour the branch
			if(node1 instanceof BranchNode && node2 instanceof LeafNode) return -1;
			if(node1 instanceof LeafNode && node2 instanceof BranchNode) return 1;
			return 0;
		}
	}


	//##### Iterator Methods #####
	public boolean hasNext() {
		if(!nextComputed) {
			computeNextNode();
		}
		if(next != null) return true;
		return false;
	}

	public LeafNode next() {
		if(!nextComputed) {
			computeNextNode();
		}
		if(next == null) {
			throw new NoSuchElementException();
		}
		nextComputed = false;
		return next;
	}

	public void remove() {
		throw new UnsupportedOperationException();	
	}


	

}
