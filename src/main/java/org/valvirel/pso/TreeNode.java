/*
 * Abstract node of a tree that divides the n-dimensional decision space by coordinate values. Each
 * node stores its dimension count, fixed at construction, and a link to its parent branch. The
 * parent is set only through setParent, and a node whose parent was never set keeps null, as a
 * root does. Subclasses define getClosestPointTo, which returns the point inside the node nearest
 * a given location.
 */
package org.valvirel.pso;

/**
 * Basic class describing a node in a tree structure that
 * splits the n-dimensional decision space by its scalar
 * values.
 * 
 */
public abstract class TreeNode {
    
    /** This node's parent */
    private BranchNode parent;
    
    /** Number of dimensions that this tree spans */
    private int dimensions;

    /**
     * Creates a tree node spanning the specified number of dimensions.
     * This is protected so that only subclasses can instantiate this class
     */
    protected TreeNode(int numDimensions) {
    	this.dimensions = numDimensions;
    }

	public int getNumDimensions() {
		return dimensions;
	}
	
	/**
	 * Get the parent node of this node
	 * @return
	 */
	public BranchNode getParent() {
	    return parent;
	}
	
	/**
	 * Protected, so only subclasses and this package can re-parent a node.
	 */
	protected void setParent(BranchNode parent) {
	    this.parent = parent;
	}
	
	/**
	 * Gets the closest point to the supplied location that is contained within this TreeNode
	 * @param location The location to find a point in this TreeNode that is close to it
	 * @return The closest point is decision space that this class contains 
	 */
	public abstract double[] getClosestPointTo(double[] location);
}
