package org.valvirel.pso;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A node in the tree which may have a parent node and possibly some children. Each branch
 * splits its extents in half along every dimension, giving 2^n children (a quadtree in two dimensions).
 * 
 */
public class BranchNode extends TreeNode {
    private TreeNode[] children = null;
    
    // The bounds of the points which can lie within this branch, one for each dimension.
    private Range[] extents = null;
    // The minimum position which can lie within this branch for each dimension;
    private double[] extentMins = null;
    // The maximum position which can lie within this branch for each dimension;
    private double[] extentMaxs = null;
    
    /**
     * Constructs the branch with the given extents for each dimension. 
     * 
     * @param extents The ranges of values allowed, one for each dimension. This array will be copied
     * for the internal use in the object.
     * 
     */
    public BranchNode(Range[] extents) {
        super(extents.length);
        if (extents.length > 32) {
            throw new IllegalArgumentException("Cannot represent > 32 dimensions");
        }
        
        this.extents = new Range[extents.length];
        System.arraycopy(extents, 0, this.extents, 0, extents.length);

        extentMins = new double[extents.length];
        extentMaxs = new double[extents.length];
        for (int i = 0; i < extents.length; i++) {
            extentMins[i] = extents[i].getMin();
            extentMaxs[i] = extents[i].getMax();
        }
        children = new TreeNode[(int)Math.pow(2.0, extents.length)];
    }

    /**
     * Constructs the branch with the given extents for each dimension, initialising the 
     * branch's child with the correct index. 
     * 
     * @param extents The ranges of values allowed, one for each dimension.
     * @param firstChild The existing branch to place within this one.
     * 
     */
	private BranchNode(Range[] extents, BranchNode firstChild) {
        this(extents);
        
        if (firstChild.getNumDimensions() != getNumDimensions()) {
        	throw new IllegalArgumentException("Wrong number of dimensions");
        }
        
        Range[] childExtents = firstChild.getExtents();
        double[] centrePoint = new double[extents.length];
        for (int i = 0; i < centrePoint.length; i++) {
        	centrePoint[i] = (childExtents[i].getMin() + childExtents[i].getMax()) / 2.0; 
        }
        int cellIndex = getCellIndex(centrePoint);
        if (cellIndex == -1) {
        	throw new IllegalArgumentException("Child not within extents");
        } else {
        	children[cellIndex] = firstChild;
        	firstChild.setParent(this);
        }
	}

    public TreeNode getChild(boolean[] childToGet) {
        if (childToGet.length != getNumDimensions()) {
            throw new IllegalArgumentException("Wrong number of dimensions");
        }
        return getChild(convertToCellIndex(childToGet));
    }

    /**
     * 
     * @param childIndex The element within the array of children to return. Each bit of the index
     * tells whether the point lies in the upper half of one dimension, with the first
     * coordinate as the most significant bit.
     * @return The element with the given index in the array of children at this node.
     */
    public TreeNode getChild(int childIndex) {
        if (children != null) {
            return children[childIndex];
        }
        else {
            return null;
        }
    }
    
    public void add(LeafNode node) {
        double[] point = node.getPoint();
        if (node.getNumDimensions() != getNumDimensions()) {
            throw new IllegalArgumentException("Wrong number of dimensions");
        }
        int cellIndex = getCellIndex(point);
        if (cellIndex == -1) {
            throw new IllegalArgumentException("Point is not within node extents");
        } else {
        	if (children[cellIndex] == null) {
        		// Now we need to add the node to this node's children
        		children[cellIndex] = node;
        		node.setParent(this);
        	}
        	else if (children[cellIndex] instanceof BranchNode && ((BranchNode)children[cellIndex]).contains(point)) {
        		// Pass down the tree
        		((BranchNode)children[cellIndex]).add(node);
        	}
        	else if (children[cellIndex].equals(node)) {
        		// Do nothing
        	}
        	else {
        		// We will need to create another branch
        		createNewBranch(node, cellIndex);
        	}
        }
    }
    
    public void add(double[] point) {
        add(new LeafNode(point));
    }

    public int getCellIndex(double[] point) {
        if (point.length != getNumDimensions()) {
            throw new IllegalArgumentException("Wrong number of dimensions");
        }
    	int cellRef = 0;
    	int lastIndex = point.length - 1;
    	for (int i = 0; i <= lastIndex; i++) {
    	    if (point[i] < extentMins[i] || point[i] > extentMaxs[i]) {
    	        return -1;
    	    }
            double midPoint = (extentMaxs[i] + extentMins[i]) / 2.0;
            if (point[i] > midPoint) {
                cellRef |= 1 << lastIndex - i;
            }
    	}
    	return cellRef;
    }

    protected int convertToCellIndex(boolean[] cell) {
        int requestedCell = 0;
        for (boolean bit : cell) {
            requestedCell *= 2;
            if (bit) {
                requestedCell++;
            }
        }
        return requestedCell;
    }
    
    /**
     * Returns a copy of the bounds in each dimension of the points which can exist here.
     *
     * @return the extents
     */
    public Range[] getExtents() {
        Range[] result = new Range[extents.length];
        
        System.arraycopy(extents, 0, result, 0, extents.length);

        return result;
    }
    
	private void createNewBranch(LeafNode newNode, int cellIndex) {
		// Create a new child branch node which includes both the newNode and the node which is in that location already.
		// Keep halving the size of the range until both values fit into different ranges.
		
		// The existing node is either a leaf or a branch which doesn't contain the new point
		TreeNode existing = children[cellIndex];
		double[] point = newNode.getPoint();
		
		double[] existingPoint = null;
		Range[] existingExtents = null;
		if (existing instanceof LeafNode) {
			existingPoint = ((LeafNode)existing).getPoint();
		}
		else if (existing instanceof BranchNode) {
			existingExtents = ((BranchNode)existing).getExtents();
		}
		
		int dimensions = getNumDimensions();
		
		// We're going to keep going until something's different from the corresponding dimension of the new node
		int divisions = Integer.MAX_VALUE;
		for (int i = 0; i < dimensions; i++) {
			double min = extentMins[i];
			double max = extentMaxs[i];
			double pointValue = point[i];
			double existingValue;
			if (existingPoint != null) {
				existingValue = existingPoint[i];
				if (existingValue == pointValue) {
					// Equal values can't separate the points in this dimension.
					continue;
				}
			}
			else {
				if (pointValue < existingExtents[i].getMin()) {
					existingValue = existingExtents[i].getMin();
				}
				else if (pointValue > existingExtents[i].getMax()) {
					existingValue = existingExtents[i].getMax();
				}
				else {
					// The point lies within the existing branch's range in this dimension, so it can't separate them.
					continue;
				}
			}
			for (int j = 0; j < divisions; j++) {
				double midPoint = (min + max) / 2.0; 
				if (existingExtents != null && existingExtents[i].getMin() == midPoint && pointValue <= midPoint) {
					// If we have a branch then it's possible that existingValue is actually
					// somewhere on the branch so if it differs from pointValue then we don't need
					// to subdivide any further - they fit in different cells.
					// Otherwise we have to decide whether the value fits in the bottom half (continues through the max for loop)
					// or it is a member of the top half (continues through the min for loop)
					divisions = j;
				}
				else if (existingValue <= midPoint && pointValue <= midPoint) {
					max = midPoint;
				}
				else if (existingValue > midPoint && pointValue > midPoint) {
					min = midPoint;
				}
				else {
					// The values must be in different cells at this level.
					divisions = j;
				}
			}
		}
		
		// We know there'll be the same number of dimensions as there are in the current node
		Range[] newNodeExtents = new Range[extents.length];
		for (int i = 0; i < point.length; i++) {
			double min = extentMins[i];
			double max = extentMaxs[i];
			double pointValue = point[i];
			for (int j = 0; j < divisions; j++) {
				double midPoint = (min + max) / 2.0; 
				if (pointValue <= midPoint) {
					max = midPoint;
				}
				else if (pointValue > midPoint) {
					min = midPoint;
				}
			}
			newNodeExtents[i] = new Range(min, max);
		}
		
		BranchNode newBranch;
		if (existing instanceof BranchNode) {
			newBranch = new BranchNode(newNodeExtents, (BranchNode)existing);
		}
		else {
			newBranch = new BranchNode(newNodeExtents);
			newBranch.add((LeafNode)existing);
		}
		newBranch.add(newNode);
		
		children[cellIndex] = newBranch;
		newBranch.setParent(this);
	}

    public boolean contains(double[] point) {
		if (point.length != extents.length) {
			throw new IllegalArgumentException("Wrong number of dimensions");
		}
		for (int i = 0; i < point.length; i++) {
			if (!extents[i].contains(point[i])) {
				return false;
			}
		}
		return true;
    }

    public Set<LeafNode> getAllLeafNodes() {
    	Set<LeafNode> result = new LinkedHashSet<LeafNode>();
    	addAllLeafNodesTo(result);
    	return result;
    }
    
    public Set<LeafNode> getAllLeafNodesNear(double[] location, double radius) {
		if (location.length != extents.length) {
			throw new IllegalArgumentException("Location has wrong number of dimensions");
		}

    	Set<LeafNode> result = new LinkedHashSet<LeafNode>();

    	Range[] boundingBox = new Range[extents.length];
		for (int i = 0; i < location.length; i++) {
			boundingBox[i] = new Range(location[i] - radius, location[i] + radius);
		}
    	
    	getAllLeafNodesNear(result, boundingBox, location, radius);
    	
    	return result;
    }
    
	private void getAllLeafNodesNear(Set<LeafNode> resultSet, Range[] boundingBox, double[] location, double radius) {
		// Recursively go up the tree checking until the bounding
		// box of the target location is entirely within the extents
		// for the node.
		if (getParent() == null) {
			// Nowhere to go up any further, so search within this branch
			getChildLeafNodesNear(resultSet, location, radius);
		}
		else {
			boolean fullySurrounds = true;
			for (int i = 0; fullySurrounds && i < extents.length; i++) {
				// A point on this branch's lower edge may lie in the neighbouring cell, so the box must not reach that edge.
				if (!extents[i].contains(boundingBox[i]) || extents[i].getMin() == boundingBox[i].getMin()) {
					fullySurrounds = false;
				}
			}
			if (!fullySurrounds) {
				getParent().getAllLeafNodesNear(resultSet, boundingBox, location, radius);
			}
			else {
				// This node fully surrounds the bounding box, so get elements near it.
				getChildLeafNodesNear(resultSet, location, radius);
			}
		}
	}

	private void getChildLeafNodesNear(Set<LeafNode> resultSet, double[] location, double radius) {
		// If we're too far away to have a node which is closer than we allow
		// then don't search any further.
        double closestDistance = VectorMath.length(
                        VectorMath.subtract(location, 
                                        new double[][] { getClosestPointTo(location) }));
        if (closestDistance > radius) {
        	return;
        }
        
		for (int i = 0; i < children.length; i ++) {
			if (children[i] instanceof BranchNode) {
				// Descend the tree depth first until we get close to the target point
				((BranchNode)children[i]).getChildLeafNodesNear(resultSet, location, radius);
			}
			else if (children[i] instanceof LeafNode) {
				LeafNode child = (LeafNode)children[i];
	            if (VectorMath.length(
	                            VectorMath.subtract(location, 
	                                            new double[][] { child.getPoint() })) <= radius) {
	                resultSet.add(child);
	            }
			}
		}
	}

    public double[] getCentrePoint() {
    	double[] result = new double[extents.length];
    	for (int i = 0; i < result.length; i++) {
    		result[i] = (extentMins[i] + extentMaxs[i]) / 2.0;
    	}
    	return result;
    }
    
    public double[] getClosestCornerTo(double[] location) {
    	double[] result = new double[extents.length];
    	// Choose the closest corner to the specified location, against each dimension.
		for (int i = 0; i < extents.length; i++) {
	    	double minDelta = Math.abs(location[i] - extentMins[i]);
	    	double maxDelta = Math.abs(location[i] - extentMaxs[i]);
			if (minDelta < maxDelta) {
				// Use the minimum of the extent in this dimension
				result[i] = extentMins[i];
			}
			else {
				// Use the maximum of the extent in this dimension
				result[i] = extentMaxs[i];
			}
		}
		return result;
    }

	@Override
	public double[] getClosestPointTo(double[] location) {
    	double[] result = new double[extents.length];
    	// Choose the closest real point to the specified location, against each dimension.
		for (int i = 0; i < extents.length; i++) {
			if (location[i] < extentMins[i]) {
				// Use the minimum of the extent in this dimension
				result[i] = extentMins[i];
			}
			else if (location[i] > extentMaxs[i]) {
				// Use the maximum of the extent in this dimension
				result[i] = extentMaxs[i];
			}
			else {
				// Use the same value in this dimension
				result[i] = location[i];
			}
		}
    	return result;
    }
    
    public double[] getFurthestPointFrom(double[] location) {
    	double[] result = new double[extents.length];
    	// Choose the furthest corner from the specified location, against each dimension.
		for (int i = 0; i < extents.length; i++) {
	    	double minDelta = Math.abs(location[i] - extentMins[i]);
	    	double maxDelta = Math.abs(location[i] - extentMaxs[i]);
			if (minDelta > maxDelta) {
				// Use the minimum of the extent in this dimension
				result[i] = extentMins[i];
			}
			else {
				// Use the maximum of the extent in this dimension
				result[i] = extentMaxs[i];
			}
		}
    	return result;
    }
    private void addAllLeafNodesTo(Set<LeafNode> set) {
		for (TreeNode child: children) {
			if (child != null) {
				if (child instanceof LeafNode) {
					set.add((LeafNode)child);
				}
				else if (child instanceof BranchNode) {
					((BranchNode)child).addAllLeafNodesTo(set);
				}
			}
		}
	}

	public boolean remove(TreeNode node) {
		return replace(node, null);
	}
	
	private boolean replace(TreeNode oldNode, TreeNode newNode) {
		int remainingNodes = 0;
		int lastNodeFound = 0;
		int indexToRemove = -1;
		for (int i = 0; i < children.length; i++) {
			if (children[i] == oldNode) {
				indexToRemove = i;
			}
			else if (children[i] != null) {
				lastNodeFound = i;
				remainingNodes++;
			}
		}
		if (indexToRemove == -1) {
			return false;
		}
		children[indexToRemove].setParent(null);

		children[indexToRemove] = newNode;
		if (newNode != null) {
			newNode.setParent(this);
		}
		if (remainingNodes <= 1 && getParent() != null) {
			// We can replace this node with its remaining child
			if (newNode == null) {
				if (remainingNodes == 1) {
					getParent().replace(this, children[lastNodeFound]);
				}
				else {
					getParent().remove(this);
				}
			}
		}
		return true;
	}

}
